/*
 * The register page as RegisterPresenter sees it: errors, a finished registration with its
 * credentials, a phone's existing accounts, and the countdown after a code is sent.
 */
package com.galneza.module.login.contract;

import java.util.HashMap;

public interface RegisterView {

    void onFailCode(int code);

    void setController(RegisterController controller);

    void showError(String message);

    void onRegisterSuccess(String username, String password);

    void onLoginSuccess(String msg, String username, String password);

    void showPhoneDialog(HashMap<String, Object> data);

    void startCountdown(String username, String code);

    void showMobileDialog(HashMap<String, Object> data);
}
