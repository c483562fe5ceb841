/*
 * Holds the shared state for the floating button and hezi views shown over a host app's
 * activities, and for the HTML package they load. Lifecycle callbacks call resumeFloatViews,
 * hideFloatViews and removeFloatViews. fetchFloatConfig sends a request whose response reaches
 * updateConfig, which stores the config, updates and shows the views and, if the stored checksum
 * differs or no index file exists, downloads the HTML zip. Downloaded or bundled zips are saved on
 * a two-thread executor, unzipped into a per-package folder on external storage, and their salted
 * checksum is kept in UserManager as the zkey. The current activity, config, views and margins are
 * shared by these paths.
 */
package com.galneza.module.point;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordavex.rh.component.PermissionActivity;
import com.galneza.component.UserActicity;
import com.galneza.config.AppConfig;
import com.galneza.module.SdkBaseActivity;
import com.galneza.remote.ApiClient;
import com.galneza.remote.bean.FloatConfig;
import com.galneza.remote.callback.response.ApiResponse;
import com.galneza.remote.request.SignatureHelper;
import com.galneza.user.UserManager;
import com.galneza.utils.DateUtils;
import com.galneza.utils.HashUtils;
import com.galneza.utils.Logger;
import com.galneza.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

public class FloatPointManager {

    private static FloatPointManager instance;

    private FloatPointManager() {

    }

    public static FloatPointManager getInstance() {
        if (instance == null) {
            synchronized (FloatPointManager.class) {
                instance = new FloatPointManager();
            }
        }
        return instance;
    }

    /**
     * Must run before any activity resumes, because postCreateFloatViews posts to handler and
     * handler is only made here; it is bound to the main looper so the view work runs on the UI
     * thread.
     */
    public void registerLifecycle(Application application) {
        if (handler == null) {
            handler = new Handler(application.getMainLooper());
        }
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(FloatPointManager.this));
    }

    public static final String ASSET_DIR = "usercenter";

    private Activity activity;
    /**
     * Two worker threads run the file saves, so unzipping is kept off the main thread.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Picks the bundled zip that matches the current orientation and copies it out of assets. If
     * no checksum is stored yet or no index file has been unpacked, it unzips that copy in the
     * background. The activity stored here is used by later asset, request and view calls; a
     * non-activity Context leaves the previous one in place.
     */
    public void loadAssetFloat(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        String file = findOrientationAsset();
        if (!TextUtils.isEmpty(file)) {
            File outputFile = copyAssetToSdcard(file);
            if (TextUtils.isEmpty(UserManager.getInstance().getZkey())
                    || !hasIndexFiles(activity)) {
                Logger.info("--------------->getFloatAssets");
                // A null name and body together with a tempPath make saveFloatFile take its
                // local-zip branch.
                saveFileAsync(null, null, outputFile.getAbsolutePath());
            }
        }
    }

    /**
     * Only the red dot state is pushed here; visibility is handled by restoreFloatViews.
     */
    public void applyFloatConfig(FloatConfig floatConfig) {
        if (floatView != null) {
            floatView.setRedPointState(floatConfig.redPoint, floatConfig.redPointCount);
        }
    }

    public void fetchFloatConfig(String token) {
        // The signed parameter map is built from the stored activity, so loadAssetFloat or
        // updateConfig must have set it first.
        HashMap params = SignatureHelper.buildParams(activity, token,
                AppConfig.appId, AppConfig.appKey);

        ApiClient.getInstance()
                .getFloatConfig(token, String.valueOf(AppConfig.appId), AppConfig.requestKey, params)
                .subscribe(new ConfigSubscriber(this, AppConfig.requestKey, AppConfig.EncryptToken));
    }

    /**
     * The stored zkey is the same salted hash that verifyFileMd5 compares with htmlMd5. For
     * example, a stored "a1", an expected "a1" and an unpacked index file mean no download.
     */
    public void fetchFloatHtmls(String file, String expectedMd5) {
        if (!UserManager.getInstance().getZkey().equals(expectedMd5)
                || !hasIndexFiles(activity)) {
            Logger.info("--------------->getFloatHtmls");
            ApiClient.getInstance().download(file)
                    .enqueue(new HtmlDownloadCallback(this, file));
        }
    }

    public void saveFileAsync(String name, ResponseBody body, String tempPath) {
        executor.execute(new SaveFloatFileTask(this, name, body, tempPath));
    }

    /**
     * Takes one of two paths. With a tempPath, the local zip is unpacked and its checksum stored
     * without checking it against the config. Otherwise the response body is written to a file,
     * and only if its salted hash matches the config's htmlMd5 is the checksum stored and the zip
     * unpacked. Either way the target folder is deleted before unzipping, so it holds one package
     * at a time.
     */
    final void saveFloatFile(String name, ResponseBody body, String tempPath) {
        // "user" is the folder name kept when hashing the package name throws.
        String packageName = "user";

        try {
            packageName = HashUtils.hash(activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the same path hasIndexFiles checks, so the two must stay in step.
        String filePath = Environment.getExternalStorageDirectory()
                + File.separator + "49app"
                + File.separator + packageName;

        if (!TextUtils.isEmpty(tempPath)) {
            try {
                DateUtils.deleteDir(new File(filePath));
                DateUtils.unzip(tempPath, filePath);
                String checksum = fileMd5Checksum(tempPath);
                UserManager.getInstance().setZkey(checksum);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }

        // Keeps the part after the last slash; for example, "a/b/pkg.zip" gives "pkg.zip". A name
        // with no slash is kept whole because lastIndexOf returns -1.
        String fileName = name.substring(name.lastIndexOf("/") + 1);

        Logger.info("fileName=" + fileName);

        String src = DateUtils.saveBody(fileName, body);
        if (verifyFileMd5(src)) {//校验文件md5是否匹配
            String checksum = fileMd5Checksum(src);
            UserManager.getInstance().setZkey(checksum);
            try {
                DateUtils.deleteDir(new File(filePath));
                DateUtils.unzip(src, filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the assets folder cannot be listed, which findOrientationAsset treats as
     * no match.
     */
    private String[] listAssets() {
        try {
            return activity.getAssets().list(ASSET_DIR);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first asset, in listing order, whose name starts with the prefix for the current
     * orientation. The prefix starts as the landscape one, so any orientation other than portrait,
     * such as undefined, looks for landscape files.
     */
    private String findOrientationAsset() {
        String startPrefix = "landscape_0";
        Configuration config = activity.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startPrefix = "landscape_0";
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            startPrefix = "portrait_0";
        }
        String[] assets = listAssets();
        if (assets != null) {
            for (int i = 0; i < assets.length; i++) {
                Logger.debug("name=" + assets[i]);
                if (assets[i].startsWith(startPrefix)) {
                    return assets[i];
                }
            }
        }
        return null;
    }

    /**
     * Copies in 1 KB chunks. Because outputFile is set before the copy, an IO error still returns
     * the file object even if the copy is partial or never happened.
     */
    private File copyAssetToSdcard(String fileName) {
        File outputFile = null;
        try {
            File saveDir = new File(Environment.getExternalStorageDirectory(), "49app");
            saveDir.mkdirs();
            outputFile = new File(saveDir, fileName);
            try (InputStream in = activity.getAssets().open(ASSET_DIR + File.separator + fileName);
                 FileOutputStream out = new FileOutputStream(outputFile)) {
                byte[] buff = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, and the > 0 test stops on that too.
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputFile;
    }

    /**
     * Hashes the file, appends the salt, hashes the result again with md5 and compares it with the
     * stored config's htmlMd5. A missing path or file, no config or an empty htmlMd5 all return
     * false, so a download is not unpacked before a config has arrived.
     */
    private boolean verifyFileMd5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);

        if (!file.exists()) {
            return false;
        }

        String fileHash = HashUtils.fileHash(file);

        Logger.info("file=" + fileHash);

        String md5 = HashUtils.md5(fileHash + salT);
        FloatConfig config = floatConfig;
        String expectedMd5 = config == null ? null : config.htmlMd5;
        Logger.info("md5=" + md5 + "------------expected=" + expectedMd5);
        if (!TextUtils.isEmpty(expectedMd5) && expectedMd5.equals(md5)) {
            return true;
        }

        return false;
    }

    /**
     * Uses the same salted hash as verifyFileMd5 without the comparison; a missing file gives an
     * empty string, which then becomes the stored zkey.
     */
    private String fileMd5Checksum(String filePath) {
        File file = new File(filePath);

        if (!file.exists()) {
            return "";
        }

        String fileHash = HashUtils.fileHash(file);

        Logger.info("file=" + fileHash);

        return HashUtils.md5(fileHash + salT);
    }

    /**
     * Posting instead of running directly builds the views after the current lifecycle callback
     * returns.
     */
    private void postCreateFloatViews(Activity activity) {
        handler.post(new CreateFloatViewsTask(FloatPointManager.this, activity));
    }

    /**
     * Runs the view's hide and destroy before detaching it. Passing false to removeHeziView also
     * clears heziHidden, so a later activity may build the hezi again.
     */
    void removeFloatViews(Activity activity) {
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        FloatViewV2 floatView = (FloatViewV2) rootView.findViewById(ResourceUtils.getId(activity, FLOAT_VIEW_RES_NAME));
        if (floatView != null) {
            floatView.hide();
            floatView.destroy();
            rootView.removeView(floatView);
        }
        removeHeziView(activity, false);
    }

    final void hideFloatViews(Activity activity) {
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        FloatViewV2 floatView = (FloatViewV2) rootView.findViewById(ResourceUtils.getId(activity, FLOAT_VIEW_RES_NAME));
        if (floatView != null) {
            floatView.hide();
        }
        FloatHeziView heziView = (FloatHeziView) rootView.findViewById(ResourceUtils.getId(activity, FLOAT_HEZI_RES_NAME));
        if (heziView != null) {
            heziView.hide();
        }
    }

    void resumeFloatViews(Activity activity) {
        Logger.debug("onActivityResumed----->1");

        if (shouldShowFloat(activity)) {
            postCreateFloatViews(activity);
            Logger.debug("onActivityResumed----->2");
        }
        // The create task is only posted, so on a fresh activity this restore runs first and finds
        // nothing; the posted task calls restoreFloatViews itself once the views exist.
        if (shouldShowFloat(activity)) {
            restoreFloatViews(activity);
            Logger.debug("onActivityResumed----->4");
        }
    }

    /**
     * updateConfig is given the stored activity, whichever was set last.
     */
    void applyResponse(ApiResponse<FloatConfig> response) {
        Logger.print(response);
        if (response.getData() != null) {
            FloatConfig floatConfig = response.getData();
            if (floatConfig != null) {
                updateConfig(activity, floatConfig);
            }
        }
    }

    /**
     * The float view is shown only when a config exists and its isShowFloat is true. The hezi is
     * shown only when heziEnabled, which updateConfig sets. Views that are not found are skipped.
     */
    void restoreFloatViews(Activity activity) {
        if (activity == null) {
            return;
        }
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        if (floatConfig != null && floatConfig.isShowFloat()) {
            FloatViewV2 floatView = (FloatViewV2) rootView.findViewById(ResourceUtils.getId(activity, FLOAT_VIEW_RES_NAME));
            if (floatView != null) {
                floatView.show();
            }
        }

        FloatHeziView heziView = (FloatHeziView) rootView.findViewById(ResourceUtils.getId(activity, FLOAT_HEZI_RES_NAME));
        if (heziView != null && heziEnabled) {
            heziView.show();
        }
    }

    /**
     * The view is created hidden at wrap-content size and given the shared resource id so later
     * lookups by id find it.
     */
    FloatViewV2 createFloatView(Activity activity) {
        FloatViewV2 floatView = new FloatViewV2(activity, false, false);
        floatView.setId(ResourceUtils.getId(activity, FLOAT_VIEW_RES_NAME));
        floatView.hide();
        FrameLayout.LayoutParams margins = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        rootView.addView(floatView, margins);
        Logger.debug("addFloatView----->1");
        return floatView;
    }

    FloatViewV2 floatView;
    private Handler handler;
    private FloatConfig floatConfig;
    /**
     * Appended to the file hash before md5 in both checksum methods.
     */
    private static final String salT = "FILE_MD5_SALT_PLACEHOLDER";
    static final String FLOAT_VIEW_RES_NAME = "sj_float_id";
    static final String FLOAT_HEZI_RES_NAME = "sj_floathezi_id";

    /**
     * float view margins-infos for handover
     */
    ViewGroup.MarginLayoutParams margins;


    /**
     * The SDK's own activities and the permission activity never get the floating views; every
     * other activity does.
     */
    final boolean shouldShowFloat(Activity activity) {
        return !(activity instanceof SdkBaseActivity)
                && !(activity instanceof PermissionActivity);
    }

    /**
     * The config is stored on this object and in AppConfig before the views are touched. A
     * CreateFloatViewsTask that runs later reapplies it, and verifyFileMd5 checks a later download
     * against it.
     */
    public void updateConfig(Activity activity, FloatConfig config) {
        this.activity = activity;
        this.floatConfig = config;
        AppConfig.floatConfig = config;
        applyFloatConfig(config);
        fetchFloatHtmls(config.htmlUrl, config.htmlMd5);
        if (floatView != null) {
            floatView.setRedPointState(config.redPoint, config.redPointCount);
        }
        // A missing hezi config leaves the hezi disabled.
        heziEnabled = AppConfig.heziConfig == null ? false : AppConfig.heziConfig.enabled;
        restoreFloatViews(activity);
    }

    /**
     * Starts from the stored activity; the flags open the user center in a new task and keep it
     * out of the recents list.
     */
    public void openUserCenter(String content) {
        activity.startActivity(
                UserActicity.getCreateIntent(activity, content)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    FloatHeziView heziView;
    boolean heziHidden;

    /**
     * Passing true for hide records that the hezi was dismissed, so CreateFloatViewsTask will not
     * rebuild it; passing false allows it again.
     */
    public void removeHeziView(Activity activity, boolean hide) {
        heziHidden = hide;
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        FloatHeziView heziView = (FloatHeziView) rootView.findViewById(ResourceUtils.getId(activity, FLOAT_HEZI_RES_NAME));
        if (heziView != null) {
            heziView.hide();
            heziView.destroy();
            rootView.removeView(heziView);
        }
    }

    private boolean heziEnabled;

    FloatHeziView createHeziView(Activity activity) {
        FloatHeziView heziView = new FloatHeziView(activity);
        heziView.setId(ResourceUtils.getId(activity, FLOAT_HEZI_RES_NAME));
        heziView.hide();
        FrameLayout.LayoutParams margins = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        rootView.addView(heziView, margins);
        Logger.debug("addFloatView----->hezi");
        return heziView;
    }

    /**
     * Returns true only when the per-package folder exists and holds at least one entry whose name
     * starts with "index".
     */
    private boolean hasIndexFiles(Context context) {
        String packageName = "user";

        try {
            packageName = HashUtils.hash(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String filePath = Environment.getExternalStorageDirectory()
                + File.separator + "49app"
                + File.separator + packageName;
        File f = new File(filePath);
        return f.exists() && f.list(new IndexFileFilter(FloatPointManager.this)).length > 0;
    }

    /**
     * Destroys the views held in the fields and drops the activity reference, so calls that use
     * the stored activity need loadAssetFloat or updateConfig to set it again.
     */
    public void release(Context context) {
        if (floatView != null) {
            floatView.destroy();
        }
        if (heziView != null) {
            heziView.destroy();
        }
        activity = null;
    }

    /**
     * If the gamebox package is missing or disabled, copies the bundled APK into the download
     * folder and opens the system installer on it with a file URI; if the copy fails, nothing else
     * happens.
     */
    private void installGameBoxApk() {
        if (DateUtils.isAppInstalled(activity, "com.dordavex.gamebox")
                && DateUtils.isAppEnabled(activity, "com.dordavex.gamebox")) {
            // installed
        } else {
            File dir = DateUtils.getDownloadDir();

            boolean success = DateUtils.copyAsset(activity, "49gamebox.apk",
                    dir.getAbsolutePath() + "/49gamebox.apk");
            if (success) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + dir.getAbsolutePath()
                                    + "/49gamebox.apk"),
                            "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
