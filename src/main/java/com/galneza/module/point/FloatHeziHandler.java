/*
 * Drives the timed states of a FloatHeziView, reading and writing its package-level fields
 * directly on the thread whose looper the handler was built on. A msgShow places the view from
 * percentage offsets in AppConfig.floatConfig, makes it visible, clears firstShow and chains a
 * msgFade, which starts a fading animation on the inner frame. msgHide hides the tips image, and
 * any other code, such as the 0 sent during a drag, shows it.
 */
package com.galneza.module.point;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.galneza.config.AppConfig;

class FloatHeziHandler extends Handler {
    final FloatHeziView owner;
     FloatHeziHandler(FloatHeziView floatHeziView) {
        super();
        this.owner = floatHeziView;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == FloatHeziView.msgHide) {
            owner.tipsView.setVisibility(View.GONE);
            owner.tipsView.requestLayout();
        } else if (message.what == FloatHeziView.msgShow) {
            if (AppConfig.floatConfig != null) {
                // Offsets are percentages of the screen: with screenWidth 1080 and leftPercent 25
                // the margin is 270; 150 gives 1620, which the checks below clamp to 1080.
                owner.marginLeft = (int)(owner.screenWidth * (AppConfig.floatConfig.leftPercent / 100.0F));
                owner.marginTop = (int)(owner.screenHeight * (AppConfig.floatConfig.topPercent / 100.0F));
                if (owner.marginLeft < 0) {
                    owner.marginLeft = 0;
                }
                if (owner.marginLeft > owner.screenWidth) {
                    owner.marginLeft = owner.screenWidth;
                }
                if (owner.marginTop < 0) {
                    owner.marginTop = 0;
                }
                if (owner.marginTop > owner.screenHeight) {
                    owner.marginTop = owner.screenHeight;
                }
                owner.setMargin(owner.marginTop, owner.marginLeft);
            }
            if (owner.getVisibility() != View.VISIBLE) {
                owner.setVisibility(View.VISIBLE);
            }
            owner.setLogo("sj_image_float_logo");
            owner.floatView.invalidate();
            owner.firstShow = false;
            // Chained so every msgShow is followed by the fade handled below.
            sendEmptyMessage(FloatHeziView.msgFade);
        } else if (message.what == FloatHeziView.msgFade) {
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(1000L);
            // One repeat makes the 1 s fade run twice, 2 s in all, before the listener's end
            // callback.
            animation.setRepeatCount(1);
            animation.setAnimationListener(new HeziHideAnimationListener(FloatHeziHandler.this));
            owner.floatView.startAnimation(animation);
        } else if (owner.tipsView.getVisibility() != View.VISIBLE) {
            owner.tipsView.setVisibility(View.VISIBLE);
            owner.tipsView.requestLayout();
        }
        super.handleMessage(message);
    }
}
