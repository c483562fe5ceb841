/*
 * Handles the notice dialog's button. It clears busy before dismissing, so processNext finds the
 * queue free and shows the next popup.
 */
package com.galneza.controller;

import android.view.View;

import com.galneza.wight.NoticeDialog;
import com.galneza.wight.NoticeDialogListener;

class NoticeDialogCallback implements NoticeDialogListener {
    final PopupQueue owner;
    NoticeDialogCallback(PopupQueue owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(NoticeDialog dialog, View v) {
        owner.busy = false;
        dialog.dismiss();
        owner.processNext();
    }
}
