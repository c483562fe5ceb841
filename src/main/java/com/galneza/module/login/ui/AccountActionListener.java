package com.galneza.module.login.ui;

import com.galneza.module.login.adapter.AccountAdapter;
import com.galneza.user.UserAccount;
import com.galneza.user.UserManager;

/**
 * Removes an account from the pull-down and fills the fields with the default account again.
 */
class AccountActionListener implements AccountAdapter.ActionListener {
    final LoginFragment fragment;

    AccountActionListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRemove(UserAccount account) {
        UserManager.getInstance().removeUser(account);
        fragment.fillDefaultAccount();
    }
}
