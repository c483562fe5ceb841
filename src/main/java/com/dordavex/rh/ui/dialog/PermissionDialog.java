/*
 * A modal notice with one message and one confirm button, built in code without a layout file. The
 * confirm tap is handed to the caller's Listener, and nothing else closes the dialog.
 */
package com.dordavex.rh.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tells that the game needs its permissions; confirm goes to the app's settings. Back does not
 * close it.
 */
public class PermissionDialog extends Dialog {

    public interface Listener {
        void onConfirm();
    }

    public PermissionDialog(Activity activity, final Listener listener) {
        super(activity);
        // Window features must be requested before setContentView, which runs last in this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView message = new TextView(activity);
        message.setText("游戏需要电话和存储权限才能运行，请在设置中开启");
        layout.addView(message);
        Button confirm = new Button(activity);
        confirm.setText("去设置");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after the tap; dismissing it is left to the listener.
                listener.onConfirm();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
