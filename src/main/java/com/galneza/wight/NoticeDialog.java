/*
 * A single-button announcement whose button click goes to the listener together with the dialog.
 * The dialog never dismisses itself. Note that the constructor takes content before title but
 * passes them to the base class as title, then message.
 */
package com.galneza.wight;

import android.app.Activity;
import android.view.View;

/**
 * An announcement; its button goes to the listener.
 */
public class NoticeDialog extends MessageDialog {
    private final NoticeDialogListener listener;

    public NoticeDialog(Activity activity, String content, String title, NoticeDialogListener listener) {
        super(activity, title, content, "确定");
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(this, v);
    }
}
