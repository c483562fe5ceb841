/*
 * A Runnable holding one username and password; when run, it logs in through the login page's
 * presenter and LoginInfo.
 */
package com.galneza.module.login.ui;

/**
 * The login that the login page starts after its delay.
 */
class DelayedLoginTask implements Runnable {
    final LoginFragment fragment;
    final String username;
    final String password;
    final int delayMs;

    DelayedLoginTask(LoginFragment fragment, String username, String password, int delayMs) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        // The presenter and LoginInfo are read from the fragment at run time, not when the task
        // was made.
        fragment.presenter.login(fragment.getActivity(), fragment.loginInfo, username, password);
    }
}
