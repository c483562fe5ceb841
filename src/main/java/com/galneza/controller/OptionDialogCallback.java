/*
 * Handles the option dialog's cancel and close actions. Each dismisses the dialog, marks the popup
 * queue free and shows the next queued popup; confirm does nothing here.
 */
package com.galneza.controller;

import com.galneza.wight.OptionDialog;
import com.galneza.wight.OptionDialogListener;

class OptionDialogCallback implements OptionDialogListener {

    final PopupQueue owner;
    OptionDialogCallback(PopupQueue owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(OptionDialog dialog) {
        // Busy is false before processNext runs, whatever order the dismiss listener's own reset
        // happens in, so the next item can be taken off the queue.
        dialog.dismiss();
        owner.busy = false;
        owner.processNext();
    }

    @Override
    public void onConfirm(OptionDialog dialog,
            String captcha, String securePwd) {
    }

    @Override
    public void onClose(OptionDialog dialog) {
        owner.busy = false;
        dialog.dismiss();
        // 处理下一条
        owner.processNext();

    }
}
