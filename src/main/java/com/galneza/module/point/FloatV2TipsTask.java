package com.galneza.module.point;

import java.util.TimerTask;

/**
 * The tips timer's tick: asks the view's handler to half-hide the button (FloatHideHandler).
 */
class FloatV2TipsTask extends TimerTask {
    final FloatViewV2 view;

    FloatV2TipsTask(FloatViewV2 view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.handler.sendEmptyMessage(FloatViewV2.msgHide);
    }
}
