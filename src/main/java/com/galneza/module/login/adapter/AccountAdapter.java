/*
 * Backs the account pull-down list with two lists laid end to end: positions below the cid user
 * count map to cid users, and the rest map to saved accounts shifted down by that count. Rows are
 * built fresh on each getView call. Only saved-account rows get a remove mark, which calls the
 * ActionListener and then redraws the list.
 */
package com.galneza.module.login.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galneza.user.CidLoginUser;
import com.galneza.user.UserAccount;

import java.util.List;

/**
 * The account pull-down: shared (cid) accounts first, with the password-free hint, then the saved
 * accounts, each with a remove mark.
 */
public class AccountAdapter extends BaseAdapter {

    public interface ActionListener {
        void onRemove(UserAccount account);
    }

    private final Activity activity;
    /**
     * Held by reference, not copied, so removals made on this same list show up on the next
     * redraw.
     */
    private final List<UserAccount> accounts;
    private final ActionListener listener;
    private List<CidLoginUser> cidUsers;

    public AccountAdapter(Activity activity, List<UserAccount> accounts, ActionListener listener) {
        this.activity = activity;
        this.accounts = accounts;
        this.listener = listener;
    }

    /**
     * Does not redraw by itself; the caller must call notifyDataSetChanged for new cid users to
     * appear.
     */
    public void setCidUsers(List<CidLoginUser> cidUsers) {
        this.cidUsers = cidUsers;
    }

    private int cidCount() {
        return cidUsers == null ? 0 : cidUsers.size();
    }

    public boolean isCidUser(int position) {
        return position < cidCount();
    }

    /**
     * For example, with 2 cid users, position 3 gives account index 1.
     */
    public int getAccountIndex(int position) {
        return position - cidCount();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so either source may be missing.
        return cidCount() + (accounts == null ? 0 : accounts.size());
    }

    @Override
    public Object getItem(int position) {
        return isCidUser(position) ? cidUsers.get(position) : accounts.get(getAccountIndex(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(activity);
        row.setPadding(20, 20, 20, 20);
        TextView name = new TextView(activity);
        name.setTextColor(Color.BLACK);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (isCidUser(position)) {
            CidLoginUser user = cidUsers.get(position);
            // A cid user without a name falls back to a fixed label; cid rows return here without
            // a remove mark.
            name.setText((user.userName == null ? "第三方账号" : user.userName) + " (免密登录)");
            return row;
        }
        final UserAccount account = accounts.get(getAccountIndex(position));
        name.setText(account.username);
        TextView remove = new TextView(activity);
        remove.setText("×");
        remove.setTextColor(Color.RED);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemove(account);
                notifyDataSetChanged();
            }
        });
        row.addView(remove);
        return row;
    }
}
