/*
 * The login page as LoginPageBinder sees it: password-login answers arrive through showError or
 * onLoginSuccess, and cid token answers through onTokenFailed or onTokenSuccess.
 */
package com.galneza.module.login.contract;

import com.galneza.remote.bean.AdBean;
import com.galneza.remote.bean.LoginResponse;
import com.galneza.remote.bean.TokenResponse;
import com.galneza.remote.callback.response.ApiResponse;

public interface LoginView {

    void setPresenter(LoginPresenter presenter);

    void showError(String err);

    void onAdLoaded(AdBean bean);

    void onLoginSuccess(ApiResponse<LoginResponse> response);

    void onLoginCancel();

    void onTokenSuccess(ApiResponse<TokenResponse> response);

    void onTokenFailed(String err);

    void onFailCode(int errorCode);
}
