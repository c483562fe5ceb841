/*
 * Runnable that places the floating button at a given top and left margin.
 */
package com.galneza.module.point;

import android.view.ViewGroup;

class FloatV2MarginRunnable implements Runnable {
    final FloatViewV2 view;
    final int top;
    final int left;

    FloatV2MarginRunnable(FloatViewV2 view, int top, int left) {
        this.view = view;
        this.top = top;
        this.left = left;
    }

    @Override
    public void run() {
        // Re-reads the attached params into the view's shared layoutParams field, which
        // FloatV2RefreshRunnable later re-applies.
        view.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        view.layoutParams.topMargin = top;
        view.layoutParams.leftMargin = left;
        // Setting the params again is what makes the view lay out with the new margins.
        view.setLayoutParams(view.layoutParams);
    }
}
