package com.galneza.wight;

import android.app.Activity;
import android.view.View;

/**
 * Asks the account to bind a phone (bind mode 1).
 */
public class ConfirmDialog extends MessageDialog {

    public ConfirmDialog(Activity activity) {
        super(activity, "绑定手机", "为保障账号安全，请尽快绑定手机", "知道了");
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
