package com.galneza.module.login.ui;

import android.view.View;

/**
 * A tap on the agreement text ticks or clears its box.
 */
class ReadTextClickListener implements View.OnClickListener {
    final RegisterFragment fragment;

    ReadTextClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.readCheckBox.setChecked(!fragment.readCheckBox.isChecked());
    }
}
