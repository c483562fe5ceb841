package com.galneza.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galneza.controller.SjyxSDK;
import com.galneza.module.SdkBaseActivity;
import com.galneza.module.login.ui.LoginFragment;
import com.galneza.utils.HashUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's pages: "login" shows the login page; any other page ("account", "notice") is the
 * user center, the index page of the unzipped html package, whose switch-account action logs
 * out.
 */
public class UserActicity extends SdkBaseActivity {
    private static final String EXTRA_PAGE = "sj_page";

    public static Intent getCreateIntent(Activity activity, String page) {
        return new Intent(activity, UserActicity.class).putExtra(EXTRA_PAGE, page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        if ("login".equals(page)) {
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
            }
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "sjyx");
        setContentView(webView);
        webView.loadUrl(Uri.fromFile(new File(packageDir(), "index.html")) + "?page=" + page);
    }

    private File packageDir() {
        String name = "user";
        try {
            name = HashUtils.hash(getPackageName());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new File(Environment.getExternalStorageDirectory(), "49app/" + name);
    }

    /**
     * Back leaves a pushed page (register, find password) for the login page first.
     */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * The page's switch-account action.
     */
    @JavascriptInterface
    public void switchAccount() {
        SjyxSDK.getInstance().send(3, null);
        finish();
    }
}
