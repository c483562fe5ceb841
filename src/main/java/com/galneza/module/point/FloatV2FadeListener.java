/*
 * Animation listener for the floating button's tips: the fade-out itself changes only what is
 * drawn, and its end is where the tips are taken out of layout.
 */
package com.galneza.module.point;

import android.view.View;
import android.view.animation.Animation;

class FloatV2FadeListener implements Animation.AnimationListener {
    final FloatViewV2 view;

    FloatV2FadeListener(FloatViewV2 view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE, not INVISIBLE, so the hidden tips no longer take up space.
        view.tipsView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
