/*
 * When the box's hide animation ends, the box and its floating view are both left at 0.6 alpha.
 */
package com.galneza.module.point;

import android.view.animation.Animation;

/**
 * After its blink the box stays half transparent until it is touched.
 */
class HeziHideAnimationListener implements Animation.AnimationListener {
    final FloatHeziHandler handler;

    HeziHideAnimationListener(FloatHeziHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both views are dimmed so that they stay matched until a touch changes them.
        handler.owner.floatView.setAlpha(0.6f);
        handler.owner.setAlpha(0.6f);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
