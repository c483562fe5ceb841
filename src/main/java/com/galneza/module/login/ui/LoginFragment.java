/*
 * Drives the login screen. onCreateView binds views by resource name, then loadLoginState fills
 * the form from the last saved user or the first stored cid account, and
 * updateThirdPartyVisibility hides third-party options. The login button either starts a delayed
 * username/password login through startLogin, or, when a stored cid account is selected, goes
 * through loginWithSavedCid and the presenter, whose callbacks (onTokenSuccess, onLoginSuccess,
 * showError, onFailCode) return here. One handler carries both the delayed login task and the
 * tap-reset message used by onVersionTapped. Credentials left by the find-password and register
 * pages are picked up in onResume and logged in automatically.
 */
package com.galneza.module.login.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galneza.config.AppConfig;
import com.galneza.controller.SjyxSDK;
import com.galneza.module.BaseFragment;
import com.galneza.module.login.adapter.AccountAdapter;
import com.galneza.module.login.contract.LoginPresenter;
import com.galneza.module.login.contract.LoginView;
import com.galneza.module.login.presenter.LoginPageBinder;
import com.galneza.remote.bean.AdBean;
import com.galneza.remote.bean.LoginResponse;
import com.galneza.remote.bean.TokenResponse;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.user.CidAccountStore;
import com.galneza.user.CidLoginUser;
import com.galneza.user.LoginInfo;
import com.galneza.user.UserAccount;
import com.galneza.user.UserManager;
import com.galneza.utils.ResourceUtils;
import com.galneza.utils.ThirdPartyLogin;
import com.galneza.wight.LoadingDialog;
import com.galneza.wight.LoadingDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener, LoginView {

    private EditText passwordEdit;
    private EditText usernameEdit;
    LoginPresenter presenter;
    private String username = "";
    private String password = "";
    private FrameLayout verifyLayout;
    private ImageView pullDownIcon;
    private RelativeLayout popLayout;
    private RelativeLayout wechatContainer;
    private RelativeLayout qqContainer;
    private Button loginButton;
    private LoadingDialog loadingDialog;
    private TextView loginTextView;
    private ImageView qqIcon;
    private ImageView wechatIcon;
    private ImageView icon49;
    private TextView findPwdView;
    private TextView registerView;
    private ThirdPartyLogin thirdPartyLogin;
    private String pendingChannel;

    /**
     * Shared by the delayed login task posted in startLogin and the tap-reset message;
     * ClickResetHandler writes lastClickTime and clickCount directly, which is why those two
     * fields are package-private.
     */
    Handler handler = new ClickResetHandler(this);
    long lastClickTime;
    int clickCount;

    LoginInfo loginInfo;
    CidAccountStore cidAccountStore;
    private SpannableStringBuilder pwdHintSpan;
    private TextView tipsView;
    /**
     * True while a stored cid account is shown in the form; the login button then goes to
     * loginWithSavedCid instead of reading the text fields, and refreshAccountHints locks the
     * password field.
     */
    private boolean autoLoginFlag = false;
    /**
     * When true, startLogin uses a 50 ms delay and requests a non-cancelable dialog; when false,
     * the delay is 1500 ms.
     */
    private boolean delayFlag = false;

    /**
     * Placed in the locked password field whenever a cid account is selected, in place of a real
     * password.
     */
    private static final String PWD_HINT_TEXT = "- - (免密登录)";
    private FindPwdFragment findPwdFragment;
    private RegisterFragment registerFragment;
    /**
     * Null when the store returned no path list; callers check for null as well as for an empty
     * list.
     */
    private List<CidLoginUser> cidUsers;
    ListPopupWindow accountPopup;
    private CidLoginUser selectedCidUser;
    /**
     * Saved username/password accounts; popup rows for them are mapped to indices in this list
     * through AccountAdapter.getAccountIndex.
     */
    public List<UserAccount> accountList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are resolved by resource name through ResourceUtils, so each name must match the
        // inflated layout; onClick compares view ids against the same names.
        View view = inflater.inflate(ResourceUtils.getResId(getActivity(), "sjfrg_login_no_pwd", "layout"), container, false);
        passwordEdit = (EditText) view.findViewById(ResourceUtils.getResId(getActivity(), "etPwd", "id"));
        verifyLayout = (FrameLayout) view.findViewById(ResourceUtils.getResId(getActivity(), "fl_tosatver", "id"));
        verifyLayout.setOnClickListener(this);
        pullDownIcon = (ImageView) view.findViewById(ResourceUtils.getResId(getActivity(), "sjpulldown", "id"));
        pullDownIcon.setOnClickListener(this);
        popLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId(getActivity(), "pop"));
        qqContainer = (RelativeLayout) view.findViewById(ResourceUtils.getId(getActivity(), "rl_container_qq"));
        wechatContainer = (RelativeLayout) view.findViewById(ResourceUtils.getId(getActivity(), "rl_container_wechat"));
        usernameEdit = (EditText) view.findViewById(ResourceUtils.getResId(getActivity(), "usernamedt", "id"));
        findPwdView = (TextView) view.findViewById(ResourceUtils.getResId(getActivity(), "tvBtnFindPwd", "id"));
        registerView = (TextView) view.findViewById(ResourceUtils.getResId(getActivity(), "tvBtnRegister", "id"));
        loginButton = (Button) view.findViewById(ResourceUtils.getResId(getActivity(), "useelogin", "id"));
        loginTextView = (TextView) view.findViewById(ResourceUtils.getResId(getActivity(), "tvLoginText", "id"));
        loginButton.setOnClickListener(this);
        qqIcon = (ImageView) view.findViewById(ResourceUtils.getResId(getActivity(), "imgBtn_QQ", "id"));
        qqIcon.setOnClickListener(this);
        icon49 = (ImageView) view.findViewById(ResourceUtils.getResId(getActivity(), "imgBtn_49", "id"));
        icon49.setOnClickListener(this);
        wechatIcon = (ImageView) view.findViewById(ResourceUtils.getResId(getActivity(), "imgBtn_wechat", "id"));
        tipsView = (TextView) view.findViewById(ResourceUtils.getResId(getActivity(), "tv_rh_tips", "id"));
        wechatIcon.setOnClickListener(this);
        findPwdView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        // Must run after the views above are bound, since it writes into usernameEdit and
        // passwordEdit.
        loadLoginState();
        updateThirdPartyVisibility();
        return view;
    }

    public LoginFragment() {
        // The binder receives this view; the presenter used by loginWithSavedCid and onDestroy
        // arrives only through setPresenter.
        new LoginPageBinder(this);
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String err) {
        dismissLoadingDialog();
        showToast("登录失败：" + err);
    }

    @Override
    public void onAdLoaded(AdBean bean) {
    }

    @Override
    public void onLoginSuccess(ApiResponse<LoginResponse> response) {
        // After a cid-based login succeeds, the chosen cid record is deleted from the store by its
        // path, so the next read of the store no longer lists it.
        if (AppConfig.cidLogin && cidAccountStore != null) {
            if (selectedCidUser != null) {
                cidAccountStore.delete(selectedCidUser.path);
            }
        }
        dismissLoadingDialog();
        // Saves the username and password fields as they stand, together with the server's user
        // id; the response is then passed to the SDK before the page closes.
        UserManager.getInstance().saveUser(username, password, response.getData().getUserId());
        SjyxSDK.getInstance().send(49001, response);
        closePage();
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        handler.removeMessages(102);
        int id = v.getId();
        if (id == ResourceUtils.getResId(getActivity(), "fl_tosatver", "id")) {
            onVersionTapped();
            return;
        }
        if (id == ResourceUtils.getResId(getActivity(), "sjpulldown", "id")) {
            showAccountPopup(popLayout);
            return;
        }
        if (id == ResourceUtils.getResId(getActivity(), "useelogin", "id")) {
            // With a cid account selected, the text fields hold only display text and the hint
            // span, so they are not read.
            if (autoLoginFlag && cidUsers != null) {
                loginWithSavedCid();
                return;
            }
            username = usernameEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            // Marks a typed login as non-cid, so onLoginSuccess does not delete a cid record.
            AppConfig.cidLogin = false;
            startLogin(username, password);
            return;
        }
        if (id == ResourceUtils.getResId(getActivity(), "imgBtn_QQ", "id")) {
            if (!AppConfig.thirdLoginEnabled) {
                return;
            }
            // thirdLoginEnabled is cleared after starting, so repeated taps are ignored until
            // onResume sets it again; pendingChannel lets onResume restart the same channel when
            // thirdLoginPending is set.
            thirdPartyLogin.login("qq", AppConfig.appId, AppConfig.appKey);
            pendingChannel = "qq";
            AppConfig.thirdLoginEnabled = false;
            return;
        }
        if (id == ResourceUtils.getResId(getActivity(), "imgBtn_49", "id")) {
            return;
        }
        if (id == ResourceUtils.getResId(getActivity(), "imgBtn_wechat", "id")) {
            if (!AppConfig.thirdLoginEnabled) {
                return;
            }
            thirdPartyLogin.login("wx", AppConfig.appId, AppConfig.appKey);
            pendingChannel = "wx";
            AppConfig.thirdLoginEnabled = false;
            return;
        }
        if (id == ResourceUtils.getResId(getActivity(), "tvBtnFindPwd", "id")) {
            // The sub-pages are created once and kept, so onResume can read the credentials they
            // leave in their username and password fields.
            if (findPwdFragment == null) {
                findPwdFragment = new FindPwdFragment();
            }
            showFragment(findPwdFragment, true);
            return;
        }
        if (id == ResourceUtils.getResId(getActivity(), "tvBtnRegister", "id")) {
            if (registerFragment == null) {
                registerFragment = new RegisterFragment();
            }
            showFragment(registerFragment, true);
        }
    }

    private void showAccountPopup(final View anchor) {
        // Any popup already showing is closed before a new one is built, and each new adapter is
        // built from the current accountList and cidUsers.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
            accountPopup = null;
        }
        accountPopup = new ListPopupWindow(getActivity());
        final AccountAdapter adapter = new AccountAdapter(getActivity(), accountList, new AccountActionListener(this));
        adapter.setCidUsers(cidUsers);
        accountPopup.setAdapter(adapter);
        if (getActivity() != null) {
            accountPopup.setBackgroundDrawable(getActivity().getResources().getDrawable(ResourceUtils.getDrawableId(getActivity(), "sj_border_redios")));
        }
        accountPopup.setAnchorView(anchor);
        accountPopup.setModal(true);
        accountPopup.setOnItemClickListener(new AccountItemClickListener(this, adapter));
        accountPopup.show();
    }

    /**
     * Called from AccountItemClickListener with the adapter that built the rows; a null adapter is
     * ignored.
     */
    void onAccountSelected(AccountAdapter adapter, int position) {
        if (adapter == null) {
            return;
        }
        // Cid rows index cidUsers by the raw list position, while saved-account rows go through
        // getAccountIndex; picking a cid row fills the password field with the hint span and
        // switches to cid login.
        if (adapter.isCidUser(position) && cidUsers != null) {
            selectedCidUser = cidUsers.get(position);
            if (selectedCidUser != null) {
                usernameEdit.setText(TextUtils.isEmpty(selectedCidUser.userName) ? "第三方账号" : selectedCidUser.userName);
                passwordEdit.setText(pwdHintSpan);
                autoLoginFlag = true;
                refreshAccountHints();
            }
            accountPopup.dismiss();
        } else if (accountList != null) {
            int accountIndex = adapter.getAccountIndex(position);
            UserAccount account = accountList.get(accountIndex);
            if (account != null) {
                usernameEdit.setText(account.username);
                passwordEdit.setText(account.password);
                username = account.username;
                password = account.password;
                accountPopup.dismiss();
                autoLoginFlag = false;
                refreshAccountHints();
            }
        }
    }

    private void startLogin(String userMsg, String pwdMsg) {
        int delayMs;
        AppConfig.autoLogin = false;
        // Example: with delayFlag false, the dialog is requested as cancelable and the
        // DelayedLoginTask runs 1500 ms later; with it true, the task runs 50 ms later.
        if (delayFlag) {
            delayMs = 50;
            showLoadingDialog(false);
        } else {
            delayMs = 1500;
            showLoadingDialog(true);
        }
        // Keeping the task in loginRunnable lets onDestroy remove it if the page is destroyed
        // before it runs.
        loginRunnable = new DelayedLoginTask(this, userMsg, pwdMsg, delayMs);
        handler.postDelayed(loginRunnable, delayMs);
    }

    private void showLoadingDialog(boolean cancelable) {
        // The dialog is built once and reused, so only the first call's cancelable value reaches
        // the builder; later calls just show it again, and a dialog already showing is left as it
        // is.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogBuilder(getActivity()).setShowProgress(true).setMessage("登录中...").setCancelable(cancelable).setStyle(ResourceUtils.getResId(getActivity(), "Sj_MyDialog", "style")).setListener(new LoadingDialogListener(this)).build();
            loadingDialog.setCancelable(false);
        } else if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    private void loginWithSavedCid() {
        if (selectedCidUser == null || getActivity() == null) {
            return;
        }
        // A cid record with a stored password is logged in directly as a cid login; otherwise its
        // cid and cidToken are handed to the presenter's loginByCid.
        if (!TextUtils.isEmpty(selectedCidUser.psw)) {
            username = selectedCidUser.userName;
            password = selectedCidUser.psw;
            AppConfig.cidLogin = true;
            startLogin(username, password);
            return;
        }
        presenter.loginByCid(getActivity(), loginInfo, selectedCidUser.cid, selectedCidUser.cidToken);
    }

    private void loadLoginState() {
        thirdPartyLogin = new ThirdPartyLogin(getActivity());
        // loginInfo must be read before loadCidUsers, which keys the cid store by its app id.
        loginInfo = getActivity().getIntent().getParcelableExtra("sj_login_info");
        UserAccount latestAccount = UserManager.getInstance().getLastUser();
        accountList = UserManager.getInstance().getUserList();
        cidUsers = loadCidUsers();
        pwdHintSpan = new SpannableStringBuilder(PWD_HINT_TEXT);
        // Index 4 is the opening parenthesis of PWD_HINT_TEXT, so only the parenthesised text is
        // greyed and the leading dashes keep the default colour.
        pwdHintSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 4, PWD_HINT_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Priority: a valid last saved user fills both fields; failing that, the first cid record
        // is shown with the hint span; with neither, the method returns before refreshAccountHints
        // and the form stays empty.
        if (UserManager.getInstance().isValid(latestAccount)) {
            username = latestAccount.getUsername();
            password = latestAccount.getPassword();
            usernameEdit.setText(username);
            passwordEdit.setText(password);
            autoLoginFlag = false;
        } else if (cidUsers == null || cidUsers.size() <= 0) {
            return;
        } else {
            selectedCidUser = cidUsers.get(0);
            if (selectedCidUser == null) {
                return;
            }
            usernameEdit.setText(TextUtils.isEmpty(selectedCidUser.userName) ? "第三方账号" : selectedCidUser.userName);
            passwordEdit.setText(pwdHintSpan);
            autoLoginFlag = true;
        }
        refreshAccountHints();
    }

    private void refreshAccountHints() {
        // The user icon is set on the left of usernameEdit in both branches; its bounds are set
        // explicitly because setCompoundDrawables draws only drawables that already have bounds.
        Drawable left = getActivity().getResources().getDrawable(ResourceUtils.getDrawableId(getActivity(), "sj_usericon"));
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        // The tips line is made visible whenever at least one cid record exists; its text then
        // depends on whether a cid account is selected.
        if (cidUsers != null && cidUsers.size() > 0) {
            tipsView.setVisibility(View.VISIBLE);
        }
        if (autoLoginFlag) {
            Drawable right = getActivity().getResources().getDrawable(ResourceUtils.getDrawableId(getActivity(), "sj_rh_tips"));
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            usernameEdit.setCompoundDrawables(left, null, right, null);
            // For a cid account, the password field shows the hint span as visible text and is
            // disabled; the other branch re-enables it and restores masked password input.
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordEdit.setEnabled(false);
            tipsView.setText(ResourceUtils.getString(getActivity(), "sj_rh_tips"));
            return;
        }
        passwordEdit.setEnabled(true);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        usernameEdit.setCompoundDrawables(left, null, null, null);
        tipsView.setText(ResourceUtils.getString(getActivity(), "sj_rh_tips_sel"));
    }

    private List<CidLoginUser> loadCidUsers() {
        // The store is created lazily and kept, so onLoginSuccess and the token callbacks delete
        // records through the same instance.
        if (cidAccountStore == null) {
            cidAccountStore = new CidAccountStore(String.valueOf(loginInfo.getAppid()));
        }
        List<CidLoginUser> users = new ArrayList<>();
        String[] paths = cidAccountStore.listPaths();
        // A null path list yields null, which differs from the empty list returned when paths
        // exist but none can be read; records that fail to read are skipped, and each kept record
        // gets its path for later deletion.
        if (paths == null) {
            return null;
        }
        for (String path : paths) {
            CidLoginUser cidUser = cidAccountStore.readUser(path);
            if (cidUser != null) {
                cidUser.time = cidAccountStore.getTime(path);
                cidUser.path = path;
                users.add(cidUser);
            }
        }
        return users;
    }

    /**
     * Prefers the first cid record over the first saved account; only the cid branch refreshes the
     * field hints.
     */
    void fillDefaultAccount() {
        if (cidUsers != null && cidUsers.size() > 0) {
            selectedCidUser = cidUsers.get(0);
            if (selectedCidUser != null) {
                usernameEdit.setText(TextUtils.isEmpty(selectedCidUser.userName) ? "第三方账号" : selectedCidUser.userName);
                passwordEdit.setText(pwdHintSpan);
                autoLoginFlag = true;
                refreshAccountHints();
            }
        } else if (accountList != null && accountList.size() > 0) {
            UserAccount account = accountList.get(0);
            if (account != null) {
                usernameEdit.setText(account.username);
                passwordEdit.setText(account.password);
                username = account.username;
                password = account.password;
                autoLoginFlag = false;
            }
        }
    }

    Runnable loginRunnable;

    @Override
    public void onTokenSuccess(ApiResponse<TokenResponse> response) {
        // The encrypted token is stored globally, the cid record is deleted, and the returned
        // username and password are then logged in as a cid login.
        AppConfig.EncryptToken = response.getData().encryptToken;
        cidAccountStore.delete(selectedCidUser.path);
        username = response.getData().username;
        password = response.getData().password;
        AppConfig.cidLogin = true;
        startLogin(username, password);
    }

    @Override
    public void onTokenFailed(String err) {
        // The cid record is deleted on failure too, so the next read of the store no longer lists
        // it.
        if (cidAccountStore != null) {
            cidAccountStore.delete(selectedCidUser.path);
        }
        showToast("登录失败：" + err);
    }

    @Override
    public void onPause() {
        // The loading dialog is dismissed on pause, but an already posted DelayedLoginTask stays
        // queued; only onDestroy removes it.
        if (handler.hasMessages(102)) {
            handler.removeMessages(102);
        }
        dismissLoadingDialog();
        super.onPause();
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the third-party buttons on return; if the previous flow set
        // thirdLoginPending, the channel kept in pendingChannel is started again.
        AppConfig.thirdLoginEnabled = true;
        if (AppConfig.thirdLoginPending) {
            thirdPartyLogin.login(pendingChannel, AppConfig.appId, AppConfig.appKey);
            AppConfig.thirdLoginPending = false;
        }
        // Credentials left by the find-password or register page trigger an automatic login;
        // clearing them to empty strings stops the next resume from logging in again.
        if (findPwdFragment != null && !TextUtils.isEmpty(findPwdFragment.username) && !TextUtils.isEmpty(findPwdFragment.password)) {
            usernameEdit.setText(findPwdFragment.username);
            passwordEdit.setText(findPwdFragment.password);
            username = findPwdFragment.username;
            password = findPwdFragment.password;
            findPwdFragment.username = "";
            findPwdFragment.password = "";
            AppConfig.cidLogin = false;
            startLogin(username, password);
        }
        if (registerFragment != null && !TextUtils.isEmpty(registerFragment.username) && !TextUtils.isEmpty(registerFragment.password)) {
            usernameEdit.setText(registerFragment.username);
            passwordEdit.setText(registerFragment.password);
            username = registerFragment.username;
            password = registerFragment.password;
            registerFragment.username = "";
            registerFragment.password = "";
            AppConfig.cidLogin = false;
            startLogin(username, password);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a DelayedLoginTask that is still waiting, so it cannot run against a destroyed
        // page, then detaches the view from the presenter.
        handler.removeCallbacks(loginRunnable);
        presenter.detachView();
    }

    private void updateThirdPartyVisibility() {
        // Bit 2 enables WeChat login, bit 1 enables QQ login.
        int thirdPartyType = AppConfig.thirdLoginTypes;
        // Example: thirdLoginTypes 1 hides only the WeChat container, 2 hides only QQ, and 0 hides
        // both plus the third-party label.
        if ((thirdPartyType & 2) != 2) {
            wechatContainer.setVisibility(View.GONE);
        }
        if ((thirdPartyType & 1) != 1) {
            qqContainer.setVisibility(View.GONE);
        }
        if (thirdPartyType == 0 && loginTextView != null) {
            loginTextView.setVisibility(View.GONE);
        }
    }

    // Shows the version after several quick taps; the handler resets the count after one second.
    private void onVersionTapped() {
        // Trace: the first tap stores the time with count 0. A second tap within 800 ms makes
        // count 1 without updating the time, so the third tap is also measured from the first.
        // Taps three and four (count 2 and 3) refresh the time, and the fifth quick tap reaches 4,
        // shows the toast and restarts at 0. A gap of 800 ms or more restarts at count 1.
        if (lastClickTime != 0) {
            if (System.currentTimeMillis() - lastClickTime < 800) {
                clickCount++;
                if (clickCount >= 2 && clickCount < 4) {
                    lastClickTime = System.currentTimeMillis();
                } else if (clickCount == 4) {
                    Toast.makeText(getActivity(), "外部版本号是：8.5.4_sj", Toast.LENGTH_SHORT).show();
                    lastClickTime = System.currentTimeMillis();
                    clickCount = 0;
                }
            } else {
                lastClickTime = System.currentTimeMillis();
                clickCount = 1;
            }
        } else {
            lastClickTime = System.currentTimeMillis();
            clickCount = 0;
        }
        // The reset message is rescheduled on every tap, so the one-second window is measured from
        // the latest tap.
        handler.removeMessages(8741);
        handler.sendEmptyMessageDelayed(8741, 1000L);
    }

    @Override
    public void onFailCode(int errorCode) {
        // Numeric counterpart of showError: it closes the dialog and shows the code in the same
        // failure toast.
        dismissLoadingDialog();
        showToast("登录失败：" + errorCode);
    }
}
