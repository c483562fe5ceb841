/*
 * Registration screen with two forms stacked in one FrameLayout and switched by visibility: one
 * form needs a phone verification code, the other only an account and a password. Input is checked
 * locally and then handed to a RegisterController supplied by RegisterPresenter. The controller
 * reports back through the RegisterView callbacks here: prompts, errors, option dialogs, the code
 * countdown and success. On success the credentials are saved with UserManager and the screen is
 * left by a back press. The controller is started in onResume and stopped in onDestroy.
 */
package com.galneza.module.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galneza.config.AppConfig;
import com.galneza.module.BaseFragment;
import com.galneza.module.login.contract.RegisterController;
import com.galneza.module.login.contract.RegisterView;
import com.galneza.module.login.presenter.RegisterPresenter;
import com.galneza.user.UserManager;
import com.galneza.utils.DateUtils;
import com.galneza.utils.ResourceUtils;
import com.galneza.wight.OptionDialog;
import com.galneza.wight.ProtocolDialog;

import java.util.HashMap;

public class RegisterFragment extends BaseFragment implements View.OnClickListener, RegisterView {
    /**
     * Type values shared with RegisterTypeListener and passed to selectType and showDialog;
     * regType always holds one of them.
     */
    static final int TYPE_PHONE = 1;
    static final int TYPE_MOBILE = 2;
    private Context context;
    private FrameLayout container;
    private RadioGroup regTypeGroup;
    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout phoneLayout;
    private LinearLayout mobileLayout;
    private EditText phoneUsernameEdit;
    private EditText phoneCodeEdit;
    private EditText phonePasswordEdit;
    private EditText mobileUsernameEdit;
    private EditText mobilePasswordEdit;
    private Button phoneRegButton;
    private Button mobileRegButton;
    TextView codeView;
    private ImageView backView;
    private CodeCountdownTimer countDownTimer;
    /**
     * Starts on the phone form; RegisterTypeListener overwrites it, and onResume reapplies it
     * through selectType.
     */
    int regType = TYPE_PHONE;
    /**
     * Set only by startCountdown; registerPhone refuses to submit until it is true, and showError
     * leaves it as it is.
     */
    boolean codeSent = false;
    private OptionDialog dialog;
    /**
     * Public copies of the last registered or logged-in credentials, written just before the
     * screen is left.
     */
    public String username;
    public String password;
    private RegisterController controller;
    private TextView agreementView;
    private TextView privacyView;

    @SuppressWarnings("FieldCanBeLocal")
    private TextView readTextView;

    CheckBox readCheckBox;
    /**
     * 1 for the user agreement, 2 for the privacy policy; passed to ProtocolDialog as its type.
     */
    private int agreementType;

    public RegisterFragment() {
        // The presenter registers itself with this view through setController
        new RegisterPresenter(this);
    }

    /**
     * Creates the OptionDialog on first use and reuses it afterwards, so its listeners and
     * non-cancelable flag are set once. Each call only swaps in the type and data, shows the
     * dialog, and sets it interactive after show.
     */
    private void showDialog(int type, HashMap<String, Object> map) {
        if (this.dialog == null) {
            this.dialog = new OptionDialog(this.getActivity(), 2);
            this.dialog.setOptionSelectListener(new OptionSelectListener(this));
            this.dialog.setOnDismissListener(new DialogDismissListener(this));

            this.dialog.setCancelable(false);
        }

        this.dialog.setData(type, map);
        this.dialog.show();
        this.dialog.setInteractive(true);
    }

    private void showProtocol(int type) {
        ProtocolDialog dialog = new ProtocolDialog(context, type);
        dialog.show();
    }

    /**
     * Submits only when a code has been requested, the password is non-empty and the code field is
     * non-empty. These are checked in that order, and the first one that fails picks the toast.
     */
    private void registerPhone(String username, String code, String password) {
        String showText;
        if (codeSent) {
            if (TextUtils.isEmpty(password)) {
                showText = "请输入密码";
            } else {
                if (!TextUtils.isEmpty(code)) {
                    this.controller.registerPhone(this.getActivity(), username, code, password);
                    return ;
                }

                showText = "验证码错误";
            }
        } else {
            showText = "请获取验证码";
        }

        showToast(showText);
    }

    /**
     * The checkbox is enforced only when mustRead is "1"; with any other value this always passes.
     */
    private boolean checkAgreement() {
        if ("1".equals(AppConfig.protocolConfig.mustRead) && !this.readCheckBox.isChecked()) {
            Toast.makeText(this.getActivity(), ResourceUtils.getString(this.getActivity(), "sj_no_read_tips"), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears both buttons first so that at most one stays selected. A type other than the two
     * constants leaves both buttons unselected and both layouts' visibility unchanged.
     */
    final void selectType(int type) {
        this.phoneRegButton.setSelected(false);
        this.mobileRegButton.setSelected(false);
        switch (type) {
            case TYPE_PHONE: {
                phoneRegButton.setSelected(true);
                mobileLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
            }
            break;
            case TYPE_MOBILE: {
                mobileRegButton.setSelected(true);
                mobileLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Checks the account and then the password for emptiness and toasts the first one missing; the
     * controller is reached only when both are present.
     */
    private void registerMobile(String username, String password) {
        String showText;
        if (TextUtils.isEmpty(username)) {
            showText = "请输入账号";
        } else {
            if (!TextUtils.isEmpty(password)) {
                this.controller.registerMobile(this.getActivity(), username, password);
                return ;
            }

            showText = "请输入密码";
        }

        showToast(showText);

    }

    @Override
    public void onFailCode(int code) {
        showToast("fail Code:" +  code);
    }

    @Override
    public void setController(RegisterController controller) {
        this.controller = controller;
    }

    /**
     * Besides showing the message, stops any running code countdown and drops the timer, so
     * onDestroy then has nothing to cancel.
     */
    @Override
    public void showError(String message) {
        showToast(message);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Saves the credentials, marks the current user as newly registered, keeps them in the public
     * fields, then closes the screen through the activity's back press.
     */
    @Override
    public void onRegisterSuccess(String username, String password) {
        showToast("注册成功");
        UserManager.getInstance().saveUser(username, password);
        UserManager.getInstance().getCurrentUser().setNewRegister(true);

        this.username = username;
        this.password = password;

        getActivity().onBackPressed();
    }

    /**
     * Same steps as onRegisterSuccess, except that the toast shows the controller's message and
     * the public fields are written before UserManager is updated.
     */
    @Override
    public void onLoginSuccess(String msg, String username, String password) {
        showToast(msg);

        this.username = username;
        this.password = password;

        UserManager.getInstance().saveUser(username, password);
        UserManager.getInstance().getCurrentUser().setNewRegister(true);

        getActivity().onBackPressed();
    }

    @Override
    public void showPhoneDialog(HashMap<String, Object> data) {
        showDialog(TYPE_PHONE, data);
    }

    /**
     * 60000 ms in 1000 ms steps gives a countdown of 60 ticks; setting codeSent here is what lets
     * registerPhone submit.
     */
    @Override
    public void startCountdown(String username, String code) {
        this.countDownTimer = new CodeCountdownTimer(this, 60000, 1000);
        countDownTimer.start();
        codeSent = true;
    }

    @Override
    public void showMobileDialog(HashMap<String, Object> data) {
        showDialog(TYPE_MOBILE, data);
    }


    /**
     * Resource ids are looked up by name on each click, so every branch compares against ids
     * resolved at runtime. Both register buttons must pass checkAgreement first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(this.getActivity(), "btn_phone_reg", "id")) {
            if (checkAgreement()) {
                String username = this.phoneUsernameEdit.getText().toString().trim();
                String code = this.phoneCodeEdit.getText().toString().trim();
                String password = this.phonePasswordEdit.getText().toString().trim();
                this.registerPhone(username, code, password);
            }
        } else if (id == ResourceUtils.getId(this.getActivity(), "btn_sj_reg", "id")) {
            if (checkAgreement()) {
                String username = mobileUsernameEdit.getText().toString().trim();
                String password = mobilePasswordEdit.getText().toString().trim();
                this.registerMobile(username, password);
            }
        } else if (id == ResourceUtils.getId(this.getActivity(), "back", "id")) {
            getFragmentManager().popBackStack();
        } else if (id == ResourceUtils.getId(this.getActivity(), "tv_btn_code", "id")) {
            // Requests a code for the trimmed text of the phone username field.
            controller.sendCode(this.getActivity(), phoneUsernameEdit.getText().toString().trim());
        } else if (id == ResourceUtils.getViewId(this.getActivity(), "tvBtn_agreement")) {
            // Opens the agreement dialog only when the configured URL is non-empty and
            // DateUtils.isUrl accepts it; otherwise the tap does nothing. The privacy branch below
            // follows the same rule.
            if (!TextUtils.isEmpty(AppConfig.agreementUrl) && DateUtils.isUrl(AppConfig.agreementUrl)) {
                agreementType = 1;
                showProtocol(agreementType);
            }
        } else if (id == ResourceUtils.getViewId(this.getActivity(), "tvBtn_pricy")) {
            if (!TextUtils.isEmpty(AppConfig.privacyUrl) && DateUtils.isUrl(AppConfig.privacyUrl)) {
                agreementType = 2;
                showProtocol(agreementType);
            }

        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getId(this.getActivity(), "sjfrg_register", "layout"), container, false);
        context = view.getContext();
        this.regTypeGroup = (RadioGroup) view.findViewById(ResourceUtils.getId(this.getActivity(), "rbgp_reg", "id"));
        agreementView = (TextView) view.findViewById(ResourceUtils.getId(this.getActivity(), "tvBtn_agreement", "id"));
        privacyView = (TextView) view.findViewById(ResourceUtils.getId(this.getActivity(), "tvBtn_pricy", "id"));
        this.regTypeGroup.setOnCheckedChangeListener(new RegisterTypeListener(this));

        this.backView = (ImageView) view.findViewById(ResourceUtils.getId(this.getActivity(), "back", "id"));
        this.container = (FrameLayout) view.findViewById(ResourceUtils.getId(this.getActivity(), "fly_container", "id"));

        // container here is the method parameter, which shadows the field. With attachToRoot
        // false, inflation uses it only for layout params, and the form is added to the
        // fly_container FrameLayout further down.
        this.phoneLayout = (LinearLayout) inflater.inflate(ResourceUtils.getId(this.getActivity(), "sjviewpage_reg_phone", "layout"), container, false);
        this.phoneRegButton = (Button) this.phoneLayout.findViewById(ResourceUtils.getId(this.getActivity(), "btn_phone_reg", "id"));
        this.codeView = (TextView) this.phoneLayout.findViewById(ResourceUtils.getId(this.getActivity(), "tv_btn_code", "id"));

        this.phoneUsernameEdit = (EditText) this.phoneLayout.findViewById(ResourceUtils.getId(this.getActivity(), "et_username_phone", "id"));
        this.phoneCodeEdit = (EditText) this.phoneLayout.findViewById(ResourceUtils.getId(this.getActivity(), "et_pwd_code_phone", "id"));
        this.phonePasswordEdit = (EditText) this.phoneLayout.findViewById(ResourceUtils.getId(this.getActivity(), "et_pwd_sj", "id"));

        // Looked up in the outer view rather than in either form, so one agreement checkbox serves
        // both registration types.
        readCheckBox = (CheckBox) view.findViewById(ResourceUtils.getViewId(getActivity(), "rb_must_read"));
        readTextView = (TextView) view.findViewById(ResourceUtils.getViewId(getActivity(), "textView"));
        readTextView.setOnClickListener(new ReadTextClickListener(this));

        this.mobileLayout = (LinearLayout) inflater.inflate(ResourceUtils.getId(this.getActivity(), "sjviewpage_reg_sj", "layout"), container, false);
        this.mobileRegButton = (Button) this.mobileLayout.findViewById(ResourceUtils.getId(this.getActivity(), "btn_sj_reg", "id"));

        this.mobileUsernameEdit = (EditText) this.mobileLayout.findViewById(ResourceUtils.getId(this.getActivity(), "et_username_sj", "id"));
        this.mobilePasswordEdit = (EditText) this.mobileLayout.findViewById(ResourceUtils.getId(this.getActivity(), "et_pwd_sj", "id"));

        // Both forms are added with match-parent params, which stacks them in the FrameLayout;
        // selectType then shows one and hides the other.
        this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.container.addView(this.phoneLayout, this.layoutParams);
        this.container.addView(this.mobileLayout, this.layoutParams);

        this.phoneRegButton.setOnClickListener(this);
        this.mobileRegButton.setOnClickListener(this);
        this.backView.setOnClickListener(this);
        this.codeView.setOnClickListener(this);

        // The privacy link is null-checked, so the layout may omit it.
        if (privacyView != null) {
            privacyView.setOnClickListener(this);
        }
        agreementView.setOnClickListener(this);

        DateUtils.setEditPadding(this.mobileUsernameEdit, 0, 0, 0, 50, 50);
        DateUtils.setEditPadding(this.mobilePasswordEdit, 0, 0, 0, 50, 50);
        DateUtils.setEditPadding(this.phoneUsernameEdit, 0, 0, 0, 50, 50);
        DateUtils.setEditPadding(this.phoneCodeEdit, 0, 0, 0, 50, 50);
        // Mirrors checkAgreement: the checkbox is visible only when mustRead is "1", which is the
        // only case in which it is enforced.
        if ("1".equals(AppConfig.protocolConfig.mustRead)) {
            readCheckBox.setVisibility(View.VISIBLE);
        } else {
            readCheckBox.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Cancels any pending countdown and stops the controller, which pairs with controller.start in
     * onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        controller.stop();
    }

    /**
     * Reapplies regType to the current views before starting the controller.
     */
    @Override
    public void onResume() {
        super.onResume();
        selectType(regType);

        controller.start();
    }
}
