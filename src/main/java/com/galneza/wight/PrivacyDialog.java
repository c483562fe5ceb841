package com.galneza.wight;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galneza.user.UserManager;

/**
 * The privacy policy; once the account accepts it, it is not shown to that account again.
 */
public class PrivacyDialog extends MessageDialog {
    private final Activity activity;

    public PrivacyDialog(Activity activity) {
        super(activity, "隐私政策", "请阅读并同意隐私政策后继续游戏", "同意");
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String loginName = UserManager.getInstance().getCurrentUser().getLoginName();
        activity.getSharedPreferences(loginName + "_record", Context.MODE_PRIVATE)
                .edit().putBoolean("is_show_private", false).apply();
        dismiss();
    }
}
