/*
 * Clears busy and shows the next queued popup whenever the privacy dialog is dismissed, by any
 * means.
 */
package com.galneza.controller;

import android.content.DialogInterface;

class PrivacyDialogDismissListener implements DialogInterface.OnDismissListener {

    final PopupQueue owner;

    PrivacyDialogDismissListener(PopupQueue owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.busy = false;
        owner.processNext();
    }
}
