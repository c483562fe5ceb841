/*
 * Handles taps on the floating button: a tap that ends a drag is ignored, a tap on a half-hidden
 * button slides it back out, and any other tap opens the notice page.
 */
package com.galneza.module.point;

import android.view.View;

import com.galneza.utils.Logger;

class FloatClickListener implements View.OnClickListener {

    final FloatViewV2 floatView;

    FloatClickListener(FloatViewV2 floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onClick(View v) {
        // moved is true when the gesture was a drag, so a drag does not also count as a click.
        if (!floatView.moved) {
            if (floatView.halfHidden) {
                floatView.setLogo("sj_image_float_logo");
                floatView.moveAnim(floatView.dockedRight);
                floatView.halfHidden = false;
                Logger.debug("sj_image_float_logo helf");
            } else {
                FloatViewV2.openFloat(floatView.context, "notice");
            }
        }
    }
}
