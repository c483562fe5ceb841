/*
 * Builds a LoadingDialog entirely in code. Each setter stores one option and returns the builder
 * for chaining. build then creates a new dialog from the current options each time it is called.
 * Its horizontal white layout holds an optional ProgressBar, the message text and, when
 * cancelable, a blue cancel text whose click hands the built dialog to the listener.
 */
package com.galneza.wight;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a LoadingDialog: a progress wheel, a message, and, when cancelable, a cancel link that
 * goes to the listener.
 */
public class LoadingDialogBuilder {

    public interface Listener {
        void onCancel(LoadingDialog dialog);
    }

    private final Activity activity;
    private boolean showProgress;
    private String message;
    private boolean cancelable;
    private int style;
    private Listener listener;

    public LoadingDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public LoadingDialogBuilder setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public LoadingDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public LoadingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LoadingDialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public LoadingDialogBuilder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public LoadingDialog build() {
        // style is passed as the Dialog theme; the default 0 lets Dialog choose its own theme.
        final LoadingDialog dialog = new LoadingDialog(activity, style);
        // A LinearLayout defaults to horizontal, so the wheel, the message and the cancel link sit
        // side by side; padding is in pixels.
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(40, 30, 40, 30);
        layout.setBackgroundColor(Color.WHITE);
        if (showProgress) {
            layout.addView(new ProgressBar(activity));
        }
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        layout.addView(text);
        // This flag only adds the link; it does not call Dialog.setCancelable, so back-key
        // handling stays as Dialog sets it.
        if (cancelable) {
            TextView cancel = new TextView(activity);
            cancel.setText("取消");
            cancel.setTextColor(Color.BLUE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the link is tapped, not at build time, so it must
                    // be set before that tap.
                    listener.onCancel(dialog);
                }
            });
            layout.addView(cancel);
        }
        dialog.setContentView(layout);
        return dialog;
    }
}
