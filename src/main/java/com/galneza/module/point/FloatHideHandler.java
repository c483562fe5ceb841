package com.galneza.module.point;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

class FloatHideHandler extends Handler {

    private static final int HIDE_AFTER = 100;

    final FloatViewV2 floatView;

    FloatHideHandler(FloatViewV2 floatView) {
        this.floatView = floatView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == HIDE_AFTER) {
            if (floatView.tipsScheduled)
            {
                floatView.tipsScheduled = false;
                FrameLayout.LayoutParams params;
                if (floatView.leftSide) {
                    floatView.setLogo("sj_image_float_right");
                    params = (FrameLayout.LayoutParams) floatView.redPointView.getLayoutParams();
                    params.gravity = Gravity.RIGHT;
                    floatView.redPointView.setLayoutParams(params);
                } else {
                    floatView.setLogo("sj_image_float_left");
                    params = (FrameLayout.LayoutParams) floatView.redPointView.getLayoutParams();
                    params.gravity = Gravity.LEFT;
                    floatView.redPointView.setLayoutParams(params);
                }
                floatView.alignRight = true;
                floatView.setAlpha(0.6f);
                floatView.floatView.setAlpha(0.6f);
                floatView.floatView.invalidate();
                floatView.moveAnim(floatView.leftSide);
            }
        }
        super.handleMessage(msg);
    }

}
