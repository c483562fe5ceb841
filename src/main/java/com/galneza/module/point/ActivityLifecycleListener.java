/*
 * Forwards activity lifecycle events to a FloatPointManager. A resumed activity gets its floating
 * views created or restored. A paused activity has them hidden and a destroyed one has them
 * removed, but only when the manager says that activity should show them. The other callbacks do
 * nothing.
 */
package com.galneza.module.point;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    final FloatPointManager owner;

    ActivityLifecycleListener(FloatPointManager floatPointManager) {
        owner = floatPointManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // There is no shouldShowFloat check here because resumeFloatViews makes that check itself.
        owner.resumeFloatViews(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (owner.shouldShowFloat(activity)) {
            owner.hideFloatViews(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (owner.shouldShowFloat(activity)) {
            owner.removeFloatViews(activity);
        }
    }
}
