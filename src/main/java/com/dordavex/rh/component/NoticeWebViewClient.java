/*
 * WebViewClient for the notice page that sends every clicked link to an external viewer instead of
 * loading it in place. Same-origin links first get the Cid and CidToken values from WatchDog
 * appended.
 */
package com.dordavex.rh.component;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordavex.rh.config.WatchDog;

class NoticeWebViewClient extends WebViewClient {
	final NoticeActivity activity;

	NoticeWebViewClient(NoticeActivity activity) {
		this.activity = activity;
	}

	public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler,
			SslError sslerror) {
		// Refuse pages whose certificate fails validation
		sslerrorhandler.cancel();
	}

	/**
	 * Compares only host and scheme, both ignoring case; ports and paths are ignored, and a null
	 * URL on either side counts as a different origin.
	 */
	private static boolean isSameOrigin(String pageUrl, String url) {
		if (pageUrl == null || url == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri target = Uri.parse(url);
		String pageHost = page.getHost();
		String pageScheme = page.getScheme();
		return pageHost != null && pageHost.equalsIgnoreCase(target.getHost())
				&& pageScheme != null && pageScheme.equalsIgnoreCase(target.getScheme());
	}

	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if (isSameOrigin(webview.getUrl(), url)) {
			if (!url.contains("?")) {
				url = String.valueOf(url) + "?Cid=" + WatchDog.cid + "&CidToken="
						+ WatchDog.CidToken;
			} else {
				url = String.valueOf(url) + "&Cid=" + WatchDog.cid + "&CidToken="
						+ WatchDog.CidToken;
			}
		}
		// Every link, whether same-origin or not, opens through ACTION_VIEW; a failure to start is
		// printed and swallowed, and returning true keeps the WebView from loading it itself.
		try {
			Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
