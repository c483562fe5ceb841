/*
 * Re-applies the button's stored layoutParams so that margin edits made on that object show up in
 * a new layout.
 */
package com.galneza.module.point;

class FloatV2RefreshRunnable implements Runnable {
    final FloatViewV2 view;

    FloatV2RefreshRunnable(FloatViewV2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setLayoutParams(view.layoutParams);
    }
}
