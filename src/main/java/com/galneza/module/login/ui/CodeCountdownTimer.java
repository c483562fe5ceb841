package com.galneza.module.login.ui;

import android.os.CountDownTimer;

/**
 * Counts the code button down in seconds; it can be tapped again when the count ends.
 */
class CodeCountdownTimer extends CountDownTimer {
    final RegisterFragment fragment;

    CodeCountdownTimer(RegisterFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        fragment.codeView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.codeView.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        fragment.codeView.setText("获取验证码");
        fragment.codeView.setEnabled(true);
    }
}
