/*
 * A titleless dialog with a close text above a WebView. The WebView loads AppConfig.privacyUrl for
 * type 2 and AppConfig.agreementUrl for any other type. The URL is read once in the constructor,
 * so AppConfig must already hold it when the dialog is created. Tapping close only dismisses the
 * dialog.
 */
package com.galneza.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galneza.config.AppConfig;

/**
 * The user agreement (type 1) or the privacy policy (type 2), from the URLs of the init config.
 */
public class ProtocolDialog extends Dialog {

    public ProtocolDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        WebView webView = new WebView(context);
        webView.loadUrl(type == 2 ? AppConfig.privacyUrl : AppConfig.agreementUrl);
        layout.addView(webView);
        setContentView(layout);
    }
}
