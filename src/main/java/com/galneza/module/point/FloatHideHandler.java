/*
 * Handles the delayed hide message of a FloatViewV2. When a hide is still pending, it swaps in the
 * edge logo for the docked side and moves the red dot to that edge. It then dims the button to 0.6
 * alpha and slides it toward its docked side into the half-hidden state.
 */
package com.galneza.module.point;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

class FloatHideHandler extends Handler {

    final FloatViewV2 floatView;

    FloatHideHandler(FloatViewV2 floatView) {
        this.floatView = floatView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == FloatViewV2.msgHide) {
            // tipsScheduled acts as the pending flag; clearing it first means a repeated msgHide
            // does nothing until it is set again.
            if (floatView.tipsScheduled)
            {
                floatView.tipsScheduled = false;
                FrameLayout.LayoutParams params;
                if (floatView.dockedRight) {
                    floatView.setLogo("sj_image_float_right");
                    params = (FrameLayout.LayoutParams) floatView.redPointView.getLayoutParams();
                    // The red dot's gravity follows the docked side, so it stays on the same edge
                    // as the button.
                    params.gravity = Gravity.RIGHT;
                    floatView.redPointView.setLayoutParams(params);
                } else {
                    floatView.setLogo("sj_image_float_left");
                    params = (FrameLayout.LayoutParams) floatView.redPointView.getLayoutParams();
                    params.gravity = Gravity.LEFT;
                    floatView.redPointView.setLayoutParams(params);
                }
                // FloatClickListener checks halfHidden to decide whether the next tap slides the
                // button back out.
                floatView.halfHidden = true;
                floatView.setAlpha(0.6f);
                floatView.floatView.setAlpha(0.6f);
                floatView.floatView.invalidate();
                floatView.moveAnim(floatView.dockedRight);
            }
        }
        super.handleMessage(msg);
    }

}
