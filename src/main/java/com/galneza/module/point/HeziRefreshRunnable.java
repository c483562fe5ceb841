/*
 * Re-applies the box's stored layoutParams so that margin edits made on that object show up in a
 * new layout.
 */
package com.galneza.module.point;

class HeziRefreshRunnable implements Runnable {
    final FloatHeziView view;

    HeziRefreshRunnable(FloatHeziView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setLayoutParams(view.layoutParams);
    }
}
