/*
 * Connects Mimo reward video ads to a WebView page through one lazily created instance. initCSJ
 * starts the SDK, and loadRawardVideoAd builds a worker with its own RewardVideoListener and
 * starts loading. showRewardVideoAd either shows the held worker or, when none is held, leaves a
 * flag so onAdLoaded shows it. Ad events go back to the page as javascript calls (onAdShow,
 * onAdHide, onGotReward) posted to the main thread on the WebView given to setWebview. The
 * mVideoAdWorker field and the isReady2Show flag are shared between the public calls and the
 * listener.
 */
package com.h5.normal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class CSJSdk {

    /**
     * Becomes true only in the success callback, and initCSJ skips init while it is true; a
     * failure resets it, so a later call tries again.
     */
    boolean adInit;
    IRewardVideoAdWorker mVideoAdWorker;
    /**
     * Set when showRewardVideoAd finds no worker; the next onAdLoaded with an Activity context
     * shows its worker and clears the flag.
     */
    boolean isReady2Show = false;
    private WebView webview;
    /**
     * WebView calls must run on the UI thread, so each javascript callback is posted through this
     * main-looper handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private CSJSdk() {
    }

    public void setWebview(WebView webview) {
        this.webview = webview;
    }

    /**
     * The holder class builds the instance on the first getInstance call, when the JVM initialises
     * it.
     */
    static class Instance {
        public static CSJSdk csjSdk = new CSJSdk();
    }

    public static CSJSdk getInstance() {
        return Instance.csjSdk;
    }

    public void initCSJ(Context context) {
        if (adInit) {
            return;
        }
        MimoSdk.init(context, "YOUR_MIMO_APP_ID", "fake_app_key", "fake_app_token", new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                adInit = true;
                Log.d("kk", "广告初始化成功");
            }

            @Override
            public void onSdkInitFailed() {
                adInit = false;
                Log.d("kk", "广告初始化失败");
            }
        });
    }

    // No permissions are requested.
    public void requestPrimission(Context context) {
    }

    public void loadRawardVideoAd(final Context context, String id, int width, int height, final String rewardName, final int rewardAmount, String userId, int orientation, String reward_extra) {
        // An empty or null id falls back to the placeholder ad id.
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_REWARD_VIDEO_AD_ID";
        }
        Log.i("kk", "adid is : " + id);

        try {
            mVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(context, id, AdType.AD_REWARDED_VIDEO);
            // Each listener captures this worker and this reward name and amount, so a reward
            // matches the load that produced it.
            mVideoAdWorker.setListener(new RewardVideoListener(context, mVideoAdWorker, rewardName, rewardAmount));
        } catch (Exception e) {
            Log.e("kk", "Video Ad Worker e : ", e);
        }
        try {
            // If the worker could not be created, this uses whatever the field held before; a null
            // there throws, and the exception is caught below.
            mVideoAdWorker.recycle();
            if (!mVideoAdWorker.isReady()) {
                mVideoAdWorker.load();
            }
        } catch (Exception e) {
            Log.e("kk", "loadRawardVideoAd e : ", e);
        }
    }

    public void showRewardVideoAd(Activity context) {
        try {
            if (mVideoAdWorker != null) {
                // Clearing the field and the flag after showing means the next show needs a new
                // load; with no worker the request waits for onAdLoaded.
                mVideoAdWorker.show();
                mVideoAdWorker = null;
                isReady2Show = false;
            } else {
                isReady2Show = true;
            }
        } catch (Exception e) {
            Log.e("kk", "showRewardVideoAd e : ", e);
        }
    }

    private void onAdShow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webview != null) {
                    webview.loadUrl("javascript:onAdShow()");
                }
            }
        });
    }

    private void onAdHide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webview != null) {
                    webview.loadUrl("javascript:onAdHide()");
                }
            }
        });
    }

    private void onGotReward(final String rewardName, final int rewardAmount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webview != null) {
                    // Escape the name so it stays inside the single-quoted JS string
                    String safeName = rewardName == null ? null : rewardName.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // For reward name it's and amount 10 this loads
                    // javascript:onGotReward('it\'s',10); a null name becomes the text null.
                    webview.loadUrl("javascript:onGotReward('" + safeName + "'," + rewardAmount + ")");
                }
            }
        });
    }


    private class RewardVideoListener implements MimoRewardVideoListener {
        private Context mContext;
        private IRewardVideoAdWorker mAdWorker;
        private String mRewardName;
        private int mRewardAmount;

        public RewardVideoListener(Context context, IRewardVideoAdWorker mAdWorker, String rewardName, int rewardAmount) {
            this.mAdWorker = mAdWorker;
            this.mRewardName = rewardName;
            this.mRewardAmount = rewardAmount;
            this.mContext = context;
        }

        @Override
        public void onAdClick() {
            Log.i("kk", "onAdClick");
        }

        @Override
        public void onAdDismissed() {
            Log.i("kk", "onAdDismissed");
            CSJSdk.this.onAdHide();
        }

        @Override
        public void onAdFailed(String s) {
            Log.e("kk", "onAdFailed : " + s);
        }

        @Override
        public void onAdLoaded(int i) {
            Log.i("kk", "onAdLoaded : " + i);
            try {
                // Only a pending show request with an Activity context shows the ad here;
                // otherwise the loaded ad waits for showRewardVideoAd.
                if (isReady2Show) {
                    if (mContext instanceof Activity) {
                        // This listener's own worker is shown; the field may already hold a newer
                        // one, which stays for the next show.
                        if (mAdWorker != null) {
                            mAdWorker.show();
                            if (mVideoAdWorker == mAdWorker) {
                                mVideoAdWorker = null;
                            }
                            isReady2Show = false;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("kk", "showRewardVideoAd e : ", e);
            }
        }

        @Override
        public void onAdPresent() {
            Log.i("kk", "onAdPresent");
        }

        @Override
        public void onStimulateSuccess() {
            Log.i("kk", "onStimulateSuccess");
        }

        @Override
        public void onVideoComplete() {
            Log.i("kk", "onVideoComplete");

            // The reward goes to the page when the video completes; onStimulateSuccess only logs.
            onGotReward(mRewardName, mRewardAmount);
        }

        @Override
        public void onVideoPause() {
            Log.i("kk", "onVideoPause");

            // A pause is reported to the page as onAdHide, the same as a dismissal.
            onAdHide();
        }

        @Override
        public void onVideoStart() {
            Log.i("kk", "onVideoStart");

            onAdShow();
        }
    }
}
