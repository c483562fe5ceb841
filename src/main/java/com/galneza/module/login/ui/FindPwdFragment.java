/*
 * Resets a forgotten password in two steps on one page. The code link asks the server to send a
 * code for the typed phone, and the reset button sends the phone, the code and the new password.
 * On success it stores the returned username and the new password in its fields. It then leaves
 * through the activity's back handling, which returns to the previous page when this one was
 * pushed on the back stack.
 */
package com.galneza.module.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galneza.module.BaseFragment;
import com.galneza.remote.ApiClient;
import com.galneza.remote.callback.ApiSubscriber;
import com.galneza.remote.callback.response.ApiResponse;

/**
 * Sets a new password with a code sent to the account's phone, then goes back to the login page,
 * which logs in with username and password.
 */
public class FindPwdFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Empty until a reset succeeds; they then hold the username the server returned and the new
     * password.
     */
    String username = "";
    String password = "";
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView codeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setPadding(40, 30, 40, 30);
        phoneEdit = addEdit(layout, "手机号");
        codeEdit = addEdit(layout, "验证码");
        codeView = new TextView(getActivity());
        codeView.setText("获取验证码");
        codeView.setTextColor(0xFF1565C0);
        codeView.setOnClickListener(this);
        layout.addView(codeView);
        passwordEdit = addEdit(layout, "新密码");
        Button resetButton = new Button(getActivity());
        resetButton.setText("重置密码");
        resetButton.setOnClickListener(this);
        layout.addView(resetButton);
        return layout;
    }

    private EditText addEdit(LinearLayout layout, String hint) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        layout.addView(edit);
        return edit;
    }

    @Override
    public void onClick(View v) {
        // Read before the branch because both the code request and the reset use it.
        final String phone = phoneEdit.getText().toString().trim();
        // Only codeView and the reset button have this listener, so any click that is not on
        // codeView came from the reset button.
        if (v == codeView) {
            ApiClient.getInstance().sendCode(phone).subscribe(new ApiSubscriber<String>("POST", ApiClient.SEND_CODE) {
                @Override
                public void onError(Throwable e) {
                    showToast(e.getMessage());
                }

                @Override
                public void onNext(ApiResponse<String> response) {
                    // The server's answer text is shown as is; no countdown or button lock is
                    // applied here.
                    showToast(response.getData());
                }
            });
            return;
        }
        final String newPassword = passwordEdit.getText().toString().trim();
        ApiClient.getInstance().resetPassword(phone, codeEdit.getText().toString().trim(), newPassword)
                .subscribe(new ApiSubscriber<String>("POST", ApiClient.RESET_PASSWORD) {
                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResponse<String> response) {
                        username = response.getData();
                        password = newPassword;
                        // The fields are set first so they are in place when the back press pops
                        // this page.
                        getActivity().onBackPressed();
                    }
                });
    }
}
