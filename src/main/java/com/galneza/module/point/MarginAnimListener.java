/*
 * Moves a FloatViewV2 sideways on each animation frame by setting its left margin from the
 * animated fraction. Toward the left, the margin shrinks from startX to 0. Otherwise it grows
 * toward screenWidth minus the view width; for example, with startX 100, screen 1080, view 80 and
 * fraction 0.5, the margin is 100 + 900 × 0.5 = 550.
 */
package com.galneza.module.point;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class MarginAnimListener implements ValueAnimator.AnimatorUpdateListener {

    final FloatViewV2 floatView;
    final boolean toLeft;
    final int startX;

    MarginAnimListener(FloatViewV2 floatView, boolean toLeft, int startX) {
        this.floatView = floatView;
        this.toLeft = toLeft;
        this.startX = startX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.MarginLayoutParams params = floatView.layoutParams;
        if (toLeft) {
            params.leftMargin = (int) (startX * (1.0f - animation.getAnimatedFraction()));
        } else {
            params.leftMargin = (int) (startX + (floatView.screenWidth - startX - floatView.getWidth())
                    * animation.getAnimatedFraction());
        }

        floatView.setLayoutParams(floatView.layoutParams);
    }
}
