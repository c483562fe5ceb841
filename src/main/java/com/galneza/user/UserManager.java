/*
 * init must run before any other call, because prefs is null until then. saveUser puts an account
 * at the front of the list and makes it current, and removeUser drops one. Each change rewrites
 * the whole list as JSON. currentUser lives only in memory and stays null until saveUser runs in
 * this process.
 */
package com.galneza.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts, newest first, and the current one; kept in the app's preferences with the
 * checksum (zkey) of the unzipped user-center package.
 */
public class UserManager {
    private static final String PREFS = "sj_user";
    private static final String KEY_USERS = "users";
    private static final String KEY_ZKEY = "zkey";

    private static UserManager instance;

    private final Gson gson = new Gson();
    private final List<UserAccount> users = new ArrayList<>();
    private SharedPreferences prefs;
    private UserAccount currentUser;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context keeps the singleton from holding on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The "[]" default gives an empty list on a first run.
        List<UserAccount> saved = gson.fromJson(prefs.getString(KEY_USERS, "[]"),
                new TypeToken<List<UserAccount>>() {
                }.getType());
        // Cleared first so that a second init does not duplicate the accounts.
        users.clear();
        users.addAll(saved);
    }

    public UserAccount getCurrentUser() {
        return currentUser;
    }

    public String getZkey() {
        // Returns "" when no checksum has been stored yet.
        return prefs.getString(KEY_ZKEY, "");
    }

    public void setZkey(String zkey) {
        // apply writes to disk in the background, but getZkey sees the new value at once.
        prefs.edit().putString(KEY_ZKEY, zkey).apply();
    }

    public void saveUser(String username, String password) {
        saveUser(username, password, null);
    }

    public void saveUser(String username, String password, String userId) {
        // Iterates over a copy so that removing entries does not break the loop. The match is
        // case-sensitive, and every entry with that name goes.
        for (UserAccount user : new ArrayList<>(users)) {
            if (user.username.equals(username)) {
                users.remove(user);
            }
        }
        UserAccount account = new UserAccount();
        account.username = username;
        account.password = password;
        account.userId = userId;
        // For a list [b, a], saveUser("a", p) gives [a, b], with a as the current user.
        users.add(0, account);
        // The two-argument form stores a null userId, even if the replaced entry had one.
        currentUser = account;
        save();
    }

    public void removeUser(UserAccount account) {
        // UserAccount has no equals, so only the very object taken from getUserList is removed.
        // currentUser is not cleared here.
        users.remove(account);
        save();
    }

    public UserAccount getLastUser() {
        return users.isEmpty() ? null : users.get(0);
    }

    public List<UserAccount> getUserList() {
        // Returns the live list; changes made through it are persisted only at the next save.
        return users;
    }

    public boolean isValid(UserAccount account) {
        return account != null && !TextUtils.isEmpty(account.username) && !TextUtils.isEmpty(account.password);
    }

    private void save() {
        prefs.edit().putString(KEY_USERS, gson.toJson(users)).apply();
    }
}
