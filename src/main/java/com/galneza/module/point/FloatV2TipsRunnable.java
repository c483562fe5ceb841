package com.galneza.module.point;

/**
 * Fades the tips out a while after they show.
 */
class FloatV2TipsRunnable implements Runnable {
    final FloatViewV2 view;

    FloatV2TipsRunnable(FloatViewV2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.fadeOut();
    }
}
