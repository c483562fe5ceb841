/*
 * Clears the popup queue's busy flag when the option dialog is dismissed; the dialog callbacks are
 * what move the queue on.
 */
package com.galneza.controller;

import android.content.DialogInterface;

class OptionDialogDismissListener implements DialogInterface.OnDismissListener {

    final PopupQueue owner;

    OptionDialogDismissListener(PopupQueue owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.busy = false;
    }
}
