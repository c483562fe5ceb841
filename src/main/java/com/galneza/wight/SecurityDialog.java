/*
 * A one-button warning that the password is weak; the button only dismisses it.
 */
package com.galneza.wight;

import android.app.Activity;
import android.view.View;

/**
 * The account's password is weak.
 */
public class SecurityDialog extends MessageDialog {

    public SecurityDialog(Activity activity) {
        super(activity, "账号安全", "您的密码过于简单，建议尽快修改密码", "知道了");
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
