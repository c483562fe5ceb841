package com.galneza.module.point;

import android.view.ViewGroup;

/**
 * Once the button is in its parent, its margins are the ones that dragging and docking move.
 */
class FloatV2LayoutRunnable implements Runnable {
    final FloatViewV2 view;

    FloatV2LayoutRunnable(FloatViewV2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }
}
