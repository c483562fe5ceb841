package com.galneza.module.point;

import android.view.View;

/**
 * A tap on the box opens the user center, as the floating button does.
 */
class HeziClickListener implements View.OnClickListener {
    final FloatHeziView view;

    HeziClickListener(FloatHeziView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        FloatViewV2.openFloat(view.getContext(), "notice");
    }
}
