package com.galneza.module.login.ui;

import com.galneza.wight.LoadingDialog;
import com.galneza.wight.LoadingDialogBuilder;

/**
 * Cancel on the loading popup drops the login that is still waiting for its delay.
 */
class LoadingDialogListener implements LoadingDialogBuilder.Listener {
    final LoginFragment fragment;

    LoadingDialogListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(LoadingDialog dialog) {
        fragment.handler.removeCallbacks(fragment.loginRunnable);
        fragment.dismissLoadingDialog();
    }
}
