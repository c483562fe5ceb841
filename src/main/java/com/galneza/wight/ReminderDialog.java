/*
 * A one-button notice that the account has no password yet; the button only dismisses it.
 */
package com.galneza.wight;

import android.app.Activity;
import android.view.View;

/**
 * The account has no password yet.
 */
public class ReminderDialog extends MessageDialog {

    public ReminderDialog(Activity activity) {
        super(activity, "设置密码", "您的账号尚未设置密码，设置后可用账号密码登录", "知道了");
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
