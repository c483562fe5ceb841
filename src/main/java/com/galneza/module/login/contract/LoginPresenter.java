package com.galneza.module.login.contract;

import android.app.Activity;

import com.galneza.user.LoginInfo;

public interface LoginPresenter {

    void login(Activity activity, LoginInfo info, String username, String password);

    /**
     * Trades a shared account's cid token for its account.
     */
    void loginByCid(Activity activity, LoginInfo info, String cid, String cidToken);

    void detachView();
}
