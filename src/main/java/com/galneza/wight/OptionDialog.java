/*
 * Extends the base dialog to bind a phone, or with type 2 an ID card. Labels: "later" is
 * buttons[0], "confirm" is buttons[1]. The constructor inserts views by index into the base
 * layout, which holds title, message and row. The result is: close mark, title, message, options
 * list, code field, password field, row. onClick routes the close mark, cancel and confirm to the
 * OptionDialogListener. setData switches to account-choosing mode: it hides the inputs and the
 * button row and fills the options list. Each account entry has its own click handler and reports
 * to OnOptionSelectListener only while interactive is true.
 */
package com.galneza.wight;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a phone (type 1) or an ID card (type 2): code and secure password, confirm, cancel, and a
 * close mark while closeable. With data set it lists accounts instead, each of which can be
 * chosen.
 */
public class OptionDialog extends MessageDialog {

    public interface OnOptionSelectListener {
        void onSelect(OptionDialog dialog, String username, String password);
    }

    private final EditText captchaEdit;
    private final EditText securePwdEdit;
    private final LinearLayout options;
    private final TextView closeView;
    private OptionDialogListener listener;
    private OnOptionSelectListener selectListener;
    /**
     * Defaults to false, so account taps do nothing until setInteractive(true) is called.
     */
    private boolean interactive;

    public OptionDialog(Activity activity, int type) {
        super(activity, type == 2 ? "实名认证" : "绑定手机",
                type == 2 ? "请完成实名认证" : "请绑定手机，保障账号安全", "以后再说", "确定");
        closeView = new TextView(activity);
        closeView.setText("×");
        closeView.setTextColor(Color.DKGRAY);
        closeView.setOnClickListener(this);
        // Index 0 puts the close mark above the title, shifting the title, message and row to
        // indices 1 to 3.
        content.addView(closeView, 0);
        captchaEdit = new EditText(activity);
        captchaEdit.setHint(type == 2 ? "身份证号" : "验证码");
        // Index 3 places the code field between the message and the button row.
        content.addView(captchaEdit, 3);
        securePwdEdit = new EditText(activity);
        securePwdEdit.setHint("安全密码");
        content.addView(securePwdEdit, 4);
        options = new LinearLayout(activity);
        options.setOrientation(LinearLayout.VERTICAL);
        // Inserted at 3 after the two fields, so the list sits above them: close, title, message,
        // options, code, password, row.
        content.addView(options, 3);
    }

    public void setListener(OptionDialogListener listener) {
        this.listener = listener;
    }

    public void setOptionSelectListener(OnOptionSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * While not closeable, neither the close mark nor cancel is shown.
     */
    public void setCloseable(boolean closeable) {
        closeView.setVisibility(closeable ? View.VISIBLE : View.GONE);
        // buttons[0] is the "later" button, whose click becomes onCancel.
        buttons[0].setVisibility(closeable ? View.VISIBLE : View.GONE);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Lists the accounts in data's "accounts" (each with username and password) to choose from.
     */
    @SuppressWarnings("unchecked")
    public void setData(int type, HashMap<String, Object> data) {
        titleView.setText("选择账号");
        messageView.setText("该手机号已有以下账号，选择一个登录");
        captchaEdit.setVisibility(View.GONE);
        securePwdEdit.setVisibility(View.GONE);
        ((View) buttons[0].getParent()).setVisibility(View.GONE);
        // Clearing first makes a repeated call replace the list instead of appending to it.
        options.removeAllViews();
        // data must hold a List of Maps under "accounts"; a missing key makes this loop throw
        // NullPointerException.
        for (final Map<String, Object> account : (List<Map<String, Object>>) data.get("accounts")) {
            TextView option = new TextView(getContext());
            option.setText((String) account.get("username"));
            option.setTextColor(Color.BLACK);
            option.setPadding(0, 20, 0, 20);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactive) {
                        // Entry clicks use this handler, not the dialog's onClick, so
                        // selectListener must be set before taps while interactive is true.
                        selectListener.onSelect(OptionDialog.this, (String) account.get("username"),
                                (String) account.get("password"));
                    }
                }
            });
            options.addView(option);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close mark falls back to dismiss when no listener is set; the cancel and
        // confirm branches need a listener.
        if (v == closeView) {
            if (listener != null) {
                listener.onClose(this);
            } else {
                dismiss();
            }
        } else if (v == buttons[0]) {
            listener.onCancel(this);
        } else {
            // Any other view reaching here is buttons[1]. Both inputs are trimmed, so "  1234 "
            // arrives as "1234".
            listener.onConfirm(this, captchaEdit.getText().toString().trim(), securePwdEdit.getText().toString().trim());
        }
    }
}
