/*
 * Runs on the manager's main-thread handler to make sure an activity's decor view holds the
 * floating button and, unless the hezi is flagged hidden, the hezi view. Each is created only when
 * no view with its resource id is found. It then reapplies any stored config and shows the views.
 */
package com.galneza.module.point;

import android.app.Activity;
import android.widget.FrameLayout;

import com.galneza.config.AppConfig;
import com.galneza.utils.Logger;
import com.galneza.utils.ResourceUtils;

class CreateFloatViewsTask implements Runnable {
    final Activity activity;
    final FloatPointManager outer;

    CreateFloatViewsTask(FloatPointManager floatPointManager, Activity activity) {
        this.outer = floatPointManager;
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.debug("createFloatViewIfNotHave----->1");
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        // Lookup by resource id keeps each activity to at most one float view; a repeated resume
        // finds the existing one and skips creation.
        FloatViewV2 floatView = (FloatViewV2) rootView.findViewById(ResourceUtils.getId(activity, FloatPointManager.FLOAT_VIEW_RES_NAME));
        if (floatView == null) {
            Logger.debug("createFloatViewIfNotHave----->2");
            outer.floatView = outer.createFloatView(activity);
            // Margins kept from the previous float view carry its position into the new activity;
            // the new view's params are then saved so the next activity continues from them.
            if (outer.margins != null) {
                outer.floatView.setMargin(outer.margins.topMargin, outer.margins.leftMargin);
            }
            outer.margins = outer.floatView.getMarginParams();
        }
        // heziHidden is set by removeHeziView(activity, true), so once the hezi is dismissed it is
        // not rebuilt here.
        if (!outer.heziHidden) {
            FloatHeziView heziView = (FloatHeziView) rootView.findViewById(ResourceUtils.getId(activity, FloatPointManager.FLOAT_HEZI_RES_NAME));
            if (heziView == null) {//盒子不存在时才创建
                Logger.debug("createFloatViewIfNotHave----->hezi");
                outer.heziView = outer.createHeziView(activity);
            }
        }
        // A config that came before the views were made is applied to them now.
        if (AppConfig.floatConfig != null) {
            outer.applyFloatConfig(AppConfig.floatConfig);
        }
        // New views are created hidden, so this call is what makes them visible, subject to the
        // config and heziEnabled.
        outer.restoreFloatViews(activity);
    }
}
