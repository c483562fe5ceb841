/*
 * Forwards a tap on a row of the account popup to LoginFragment.onAccountSelected, together with
 * the adapter that built the rows so the fragment can map the position.
 */
package com.galneza.module.login.ui;

import android.view.View;
import android.widget.AdapterView;

import com.galneza.module.login.adapter.AccountAdapter;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

    final LoginFragment fragment;
    final AccountAdapter adapter;

    AccountItemClickListener(LoginFragment loginFragment,AccountAdapter adapter){
        this.fragment=loginFragment;
        this.adapter=adapter;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onAccountSelected(adapter, position);
    }

}
