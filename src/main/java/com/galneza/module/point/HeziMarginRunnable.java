/*
 * Runnable that places the box at a given top and left margin.
 */
package com.galneza.module.point;

import android.view.ViewGroup;

class HeziMarginRunnable implements Runnable {
    final FloatHeziView view;
    final int top;
    final int left;

    HeziMarginRunnable(FloatHeziView view, int top, int left) {
        this.view = view;
        this.top = top;
        this.left = left;
    }

    @Override
    public void run() {
        // Uses the params now attached to the view and leaves the view's stored layoutParams field
        // unchanged.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        view.setLayoutParams(params);
    }
}
