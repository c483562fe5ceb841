package com.galneza.module.point;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class MarginAnimListener implements ValueAnimator.AnimatorUpdateListener {

    final FloatViewV2 floatView;
    final boolean toLeft;
    final int targetX;

    MarginAnimListener(FloatViewV2 floatView, boolean toLeft, int targetX) {
        this.floatView = floatView;
        this.toLeft = toLeft;
        this.targetX = targetX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.MarginLayoutParams params = floatView.layoutParams;
        if (toLeft) {
            params.leftMargin = (int) (targetX * (1.0f - animation.getAnimatedFraction()));
        } else {
            params.leftMargin = (int) (targetX + (floatView.screenWidth - targetX - floatView.getWidth())
                    * animation.getAnimatedFraction());
        }

        floatView.setLayoutParams(floatView.layoutParams);
    }
}
