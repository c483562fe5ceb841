package com.galneza.module.login.ui;

import android.content.DialogInterface;

/**
 * The code that found the phone's accounts is used up once their list closes.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final RegisterFragment fragment;

    DialogDismissListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.codeSent = false;
    }
}
