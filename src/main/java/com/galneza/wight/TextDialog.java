package com.galneza.wight;

import android.app.Activity;
import android.view.View;

import com.galneza.utils.ResourceUtils;

/**
 * A text reminder with cancel (btn_cancel) and accept (btn_accept) buttons, both handed to the
 * listener.
 */
public class TextDialog extends MessageDialog {
    private final TextDialogListener listener;

    public TextDialog(Activity activity, String text, TextDialogListener listener) {
        super(activity, "温馨提示", text, "取消", "去查看");
        this.listener = listener;
        buttons[0].setId(ResourceUtils.getIdentifier(activity, "btn_cancel", "id"));
        buttons[1].setId(ResourceUtils.getIdentifier(activity, "btn_accept", "id"));
    }

    @Override
    public void onClick(View v) {
        listener.onClick(this, v);
    }
}
