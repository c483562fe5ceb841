/*
 * Keeps one small record per app, a "ratio#flag" string stored Base64-encoded in a text file under
 * external storage, and sends fire-and-forget analytics GET requests. The singleton's constructor
 * creates the storage directory, readInfo and writeInfo convert between that file and plain text,
 * getRatio and getIsTt split the text, and setRatio and setIsTt rebuild it, each reading the other
 * half first so it survives the rewrite. initByServer uses a percentage to decide whether to run a
 * metadata lookup. The two static push methods build query strings from config, login state and
 * device identifiers and enqueue them on OkHttp.
 */
package com.galneza.analysis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galneza.analysis.utils.DeviceInfo;
import com.galneza.config.AppConfig;
import com.galneza.pay.SjyxPaymentInfo;
import com.galneza.user.UserManager;
import com.galneza.user.UserAccount;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANSManager {
    private static final String ANS_TAG = "com.galneza.ANSManager";
    private static ANSManager mANSManager;
    private static final String TT_TAG = "toutiao";
    public static final int TYPE_ACTIVE = 1;
    public static final int TYPE_ALL = 3;
    public static final int TYPE_PAY = 3;
    public static final int TYPE_REGISTER = 2;
    public static final int TYPE_TOUTIAO_SINGLE = 2;
    public static final int TYPE_UMENG_SINGLE = 1;
    private boolean isTt = false;
    private boolean isUmeng;
    private Context mContext;
    public static final String TTPUSHRATIO = "ttPushRatio";
    /**
     * Computed once when the class loads; every record file lives in this directory, named after
     * the Base64 of the package name.
     */
    private static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gameapp/toutiao";

    /**
     * The result of mkdirs is not checked; if the directory cannot be created, later writes hit
     * the FileNotFoundException branch in writeInfo.
     */
    private ANSManager(Context context) {
        mContext = context;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Returns an empty string for null input or any decoding failure. NoClassDefFoundError is an
     * Error, so catch Exception alone would not stop it.
     */
    private String decode(String src) {
        String str = "";
        if (src != null) {
            try {
                str = new String(Base64.decode(src.getBytes(), 0));
            } catch (Exception e) {
                Log.i(TT_TAG, "decode Exception " + e);
            } catch (NoClassDefFoundError e) {
                Log.i(TT_TAG, "decode NoClassDefFoundError " + e);
            }
        }
        return str;
    }

    /**
     * Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a newline. On null input
     * or failure the fixed text "tt" comes back instead, so the file name and the file contents
     * fall back to it.
     */
    private String encode(byte[] bytes) {
        if (bytes != null) {
            try {
                return Base64.encodeToString(bytes, 0);
            } catch (Exception e) {
                Log.i(TT_TAG, "encode Exception " + e);
            } catch (NoClassDefFoundError e) {
                Log.i(TT_TAG, "encode NoClassDefFoundError " + e);
            }
        }
        return "tt";
    }

    /**
     * The Context passed on the first call is the one kept. Later calls return the same instance
     * and ignore their argument.
     */
    public static ANSManager getInstance(Context context) {
        if (mANSManager == null) {
            synchronized (ANSManager.class) {
                if (mANSManager == null) {
                    mANSManager = new ANSManager(context);
                }
            }
        }
        return mANSManager;
    }

    /**
     * True only when the record splits into exactly two fields and the second is "true" in any
     * letter case. A missing, empty or malformed record gives false.
     */
    private boolean getIsTt(Context context) {
        String readInfo = readInfo(context);
        Log.v(TT_TAG, "get " + readInfo);
        if (TextUtils.isEmpty(readInfo)) {
            return false;
        }
        String[] split = readInfo.split("#");
        return split.length == 2 ? Boolean.valueOf(split[1]).booleanValue() : false;
    }

    /**
     * Returns the text before "#". A record such as "50#" splits into a single field, so it yields
     * null, the same as a missing file.
     */
    private String getRatio(Context context) {
        String readInfo = readInfo(context);
        Log.v(TT_TAG, "get " + readInfo);
        if (TextUtils.isEmpty(readInfo)) {
            return null;
        }
        String[] split = readInfo.split("#");
        if (split.length == 2) {
            return String.valueOf(split[0]);
        }
        return null;
    }

    /**
     * Returns 0 when the package cannot be found, and also when the key is absent, because
     * Bundle.getInt defaults to 0.
     */
    public static int getXmlInt(Context context, String key) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * An empty ratio runs the lookup and leaves the file untouched. Any non-empty ratio, including
     * one that fails to parse, is written back through setRatio after the decision.
     */
    private void initByServer(Context context, String ratio, String channel) {
        if (TextUtils.isEmpty(ratio)) {
            initTouTiao(context, channel);
            Log.v(TT_TAG, "ratio no data");
        } else {
            try {
                int intValue = Integer.valueOf(ratio).intValue();
                // ratio is a percentage: 100 or more always inits, otherwise a random draw decides
                if (intValue >= 100 || intValue > 0 && intValue < 100 && (int) (Math.random() * 100.0d) <= intValue) {
                    initTouTiao(context, channel);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                initTouTiao(context, channel);
            }
            setRatio(context, ratio);
        }
    }

    /**
     * Reads two meta-data entries and only logs them, and only when the id is non-zero. If an
     * exception is thrown after the id was read, the id keeps its value and only appName is reset.
     */
    private void initTouTiao(Context context, String channel) {
        String appName = "";
        int aid = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            aid = applicationInfo.metaData.getInt("toutiao_aid");
            appName = applicationInfo.metaData.getString("toutiao_appname");
        } catch (Exception e) {
            appName = "";
        }
        if (aid != 0) {
            Log.i(TT_TAG, "init:appName=" + appName + " channel=" + channel + " aid=" + aid);
        }
    }

    /**
     * eventType and amount go straight into the query. The uid is added only for a logged-in user,
     * and adid is 0 when the meta-data entry is missing. A new OkHttpClient is built for each
     * call.
     */
    public static void pushClickEvent(Context context, int eventType, int amount) {
        if (context == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("https://clicks.analytics.example/sdkCollect.php?");
        UserAccount user = UserManager.getInstance().getCurrentUser();
        int attributionId = getXmlInt(context, "toutiao_aid");
        try {
            if (UserManager.getInstance().isLoggedIn(user)) {
                sb.append("uid=");
                sb.append(URLEncoder.encode("" + user.getUid(), "UTF-8"));
                sb.append("&");
            }
            sb.append("adid=");
            sb.append(URLEncoder.encode("" + attributionId, "UTF-8"));
            sb.append("&");
            sb.append("ver=");
            sb.append(URLEncoder.encode(AppConfig.sdkVersion, "UTF-8"));
            sb.append("&");
            sb.append("type=");
            sb.append(URLEncoder.encode("" + eventType, "UTF-8"));
            sb.append("&");
            // Amount is the last parameter and takes no trailing "&". For example, type 3 with
            // amount 600 ends the query in "type=3&amount=600". With amount 0 the query ends in
            // "type=3&".
            if (amount != 0) {
                sb.append("amount=");
                sb.append(URLEncoder.encode("" + amount, "UTF-8"));
            }
            Log.i("kk", "url is " + sb.toString());
            Request request = new Request.Builder().url(sb.toString()).build();
            Call call = new OkHttpClient().newCall(request);
            // Failures are silently dropped. On success only the response is closed, which
            // releases its connection, and the body is never read.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("kk", "sendUrl err is " + e.getMessage());
        }
    }

    /**
     * Sends the app id, SDK version, device uuid and IMEI. Each value is URL-encoded, and a
     * trailing "&" is left after the last one.
     */
    public static void pushOpenEvent(Context context) {
        if (context == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("https://api.sdk.example/sdk/Collect/shanyanOpen?");
        DeviceInfo deviceInfo = new DeviceInfo(context);
        try {
            sb.append("appId=");
            sb.append(URLEncoder.encode("" + AppConfig.appId, "UTF-8"));
            sb.append("&");
            sb.append("ver=");
            sb.append(URLEncoder.encode(AppConfig.sdkVersion, "UTF-8"));
            sb.append("&");
            sb.append("udid=");
            // URLEncoder.encode throws NullPointerException for a null value. The outer catch logs
            // it, and no request is sent.
            sb.append(URLEncoder.encode(deviceInfo.getUuid(), "UTF-8"));
            sb.append("&");
            sb.append("imei=");
            sb.append(URLEncoder.encode(deviceInfo.getImei(), "UTF-8"));
            sb.append("&");
            Log.i("kk", "url is " + sb.toString());
            Request request = new Request.Builder().url(sb.toString()).build();
            Call call = new OkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("kk", "sendUrl err is " + e.getMessage());
        }
    }

    /**
     * Returns null when the file cannot be read. An IOException or a failed decode gives an empty
     * string, which callers also treat as empty through TextUtils.isEmpty.
     */
    private String readInfo(Context context) {
        File file = new File(path, encode(context.getPackageName().getBytes()) + ".txt");
        if (!file.canRead()) {
            Log.e(TT_TAG, "file no exists=" + file.getAbsolutePath());
            return null;
        }
        String str = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            StringBuffer stringBuffer = new StringBuffer();
            // Lines are joined without separators because writeInfo's DEFAULT Base64 output is
            // wrapped across lines. The decoder needs the pieces back as one string.
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuffer.append(readLine);
            }
            String encoded = stringBuffer.toString();
            Log.i(TT_TAG, encoded);
            str = decode(encoded);
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            // Any other Throwable is rethrown after the reader is closed. Only IOException is
            // swallowed.
            throw th;
        }
        return str;
    }

    /**
     * Keeps the stored ratio and replaces only the flag. With no existing record, getRatio returns
     * null, which string concatenation writes as the text "null".
     */
    private void setIsTt(Context context, boolean enabled) {
        String info = getRatio(context) + "#" + enabled;
        writeInfo(context, info);
        Log.v(TT_TAG, "set " + info);
    }

    /**
     * Reads the current flag before overwriting, so the flag survives. A missing record gives
     * "ratio#false".
     */
    private void setRatio(Context context, String ratio) {
        String info = ratio + "#" + getIsTt(context);
        writeInfo(context, info);
        Log.v(TT_TAG, "set " + info);
    }

    /**
     * Replaces the whole file with the Base64 of the given text. Failures are only printed, so the
     * previous contents may be lost or left as they were.
     */
    private void writeInfo(Context context, String str) {
        File file = new File(path, encode(context.getPackageName().getBytes()) + ".txt");
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(encode(str.getBytes()).getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the command name, or a notice when context is null. The map argument is not used.
     */
    public void command(Context context, String str, HashMap<String, String> hashMap) {
        Log.i(ANS_TAG, context == null ? "command context is null" : "command " + str);
    }

    /**
     * After deletion readInfo returns null, so getRatio gives null and getIsTt gives false until
     * something is written again.
     */
    public void delFile(Context context) {
        File file = new File(path, encode(context.getPackageName().getBytes()) + ".txt");
        file.delete();
    }

    /**
     * Both initAll overloads only log the channel; the map and type arguments are ignored.
     */
    public void initAll(Context context, String channel, HashMap<String, Object> hashMap) {
        Log.v(ANS_TAG, "com.galneza.ANSManager initAll channel is " + channel);
    }

    public void initAll(Context context, String channel, HashMap<String, Object> hashMap, int type) {
        Log.v(ANS_TAG, "com.galneza.ANSManager initAll channel is " + channel);
    }

    public void onKillProcess(Context context) {
    }

    public void onPause(Context context) {
        Log.v(ANS_TAG, "com.galneza.ANSManager onPause");
        Log.i(TT_TAG, "onPause");
    }

    public void onResume(Context context) {
        Log.v(ANS_TAG, "com.galneza.ANSManager onResume");
        Log.i(TT_TAG, "onResume");
    }

    /**
     * Logs a marker only; the payment details are not read.
     */
    public void payment(SjyxPaymentInfo sjyxPaymentInfo) {
        Log.i(TT_TAG, "sendPayInfo");
    }

    public void pushRegister() {
        Log.i(TT_TAG, "pushRegister");
    }
}
