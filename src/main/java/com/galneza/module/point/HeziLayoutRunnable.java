package com.galneza.module.point;

import android.view.View;

/**
 * The box's tips show only while it is dragged.
 */
class HeziLayoutRunnable implements Runnable {
    final FloatHeziView view;

    HeziLayoutRunnable(FloatHeziView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.tipsView.setVisibility(View.GONE);
    }
}
