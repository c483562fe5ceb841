/*
 * Base of the SDK's popups. The constructor builds a vertical white layout holding a title, a
 * message and a row with one equal-width button per label, and registers the dialog itself as
 * every button's click listener. Subclasses therefore implement onClick and tell buttons apart by
 * comparing the clicked view with buttons[i]. The fields are package-visible so subclasses can
 * change texts or insert views into content after super returns.
 */
package com.galneza.wight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A popup built in code: a title, a message and a row of buttons, whose clicks go to onClick.
 */
abstract class MessageDialog extends Dialog implements View.OnClickListener {
    final LinearLayout content;
    final TextView titleView;
    final TextView messageView;
    final Button[] buttons;

    MessageDialog(Context context, String title, String message, String... labels) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(40, 30, 40, 30);
        content.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        content.addView(titleView);
        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        content.addView(messageView);
        LinearLayout row = new LinearLayout(context);
        buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = new Button(context);
            buttons[i].setText(labels[i]);
            buttons[i].setOnClickListener(this);
            // A width of 0 with weight 1 splits the row evenly; with two labels each button gets
            // half.
            row.addView(buttons[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(row);
        setContentView(content);
    }
}
