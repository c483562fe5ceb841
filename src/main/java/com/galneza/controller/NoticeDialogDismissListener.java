/*
 * Clears the popup queue's busy flag when the notice dialog is dismissed; the button callback is
 * what moves the queue on.
 */
package com.galneza.controller;

import android.content.DialogInterface;

class NoticeDialogDismissListener implements DialogInterface.OnDismissListener {

    final PopupQueue owner;

    NoticeDialogDismissListener(PopupQueue owner) {
        this.owner = owner;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.busy = false;
    }
}
