package com.galneza.module.login.ui;

import com.galneza.wight.OptionDialog;

/**
 * An account chosen from those that the phone has logs in.
 */
class OptionSelectListener implements OptionDialog.OnOptionSelectListener {
    final RegisterFragment fragment;

    OptionSelectListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelect(OptionDialog dialog, String username, String password) {
        dialog.dismiss();
        fragment.onLoginSuccess("登录成功", username, password);
    }
}
