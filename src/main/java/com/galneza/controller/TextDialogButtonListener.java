/*
 * Handles the text reminder's two buttons, matched by resource ids looked up by name. Cancel
 * dismisses the dialog. Accept dismisses it and opens UserActicity's account screen in a new task
 * kept out of recents. Both free the queue, then advance it; a click on any other view returns
 * early and does neither.
 */
package com.galneza.controller;

import android.content.Intent;
import android.view.View;

import com.galneza.component.UserActicity;
import com.galneza.utils.ResourceUtils;
import com.galneza.wight.TextDialog;
import com.galneza.wight.TextDialogListener;

class TextDialogButtonListener implements TextDialogListener {

    final PopupQueue owner;
    TextDialogButtonListener(PopupQueue owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(TextDialog dialog, View v) {
        int id = v.getId();
        // Ids are resolved at click time from owner.activity, so that field must still be set when
        // the user clicks.
        if (id == ResourceUtils
                .getIdentifier(owner.activity, "btn_cancel", "id")) {
            //取消
            owner.busy = false;
            dialog.dismiss();
        } else if (id == ResourceUtils
                .getIdentifier(owner.activity, "btn_accept", "id")) {
            //确定
            owner.busy = false;
            dialog.dismiss();
            Intent intent = UserActicity
                    .getCreateIntent(owner.activity, "account")
                    .setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The account screen is started before processNext, so the next queued popup is
            // requested right after the screen is launched.
            owner.activity.startActivity(intent);
        } else {
            return;
        }
        //处理下一条
        owner.processNext();
    }
}
