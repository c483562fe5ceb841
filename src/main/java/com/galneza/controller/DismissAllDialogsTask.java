/*
 * Closes whichever of the option, confirm, security and reminder dialogs is showing. It is posted
 * to the popup queue's main-looper handler, so it runs on the UI thread.
 */
package com.galneza.controller;

class DismissAllDialogsTask implements Runnable {
    final PopupQueue owner;
    DismissAllDialogsTask(PopupQueue owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Each check covers a dialog that was never created (null) and one that has already
        // closed.
        if (owner.optionDialog != null && owner.optionDialog.isShowing()) {
            owner.optionDialog.dismiss();
        }
        if (owner.confirmDialog != null && owner.confirmDialog.isShowing()) {
            owner.confirmDialog.dismiss();
        }
        if (owner.securityDialog != null && owner.securityDialog.isShowing()) {
            owner.securityDialog.dismiss();
        }
        if (owner.reminderDialog != null && owner.reminderDialog.isShowing()) {
            owner.reminderDialog.dismiss();
        }
    }
}
