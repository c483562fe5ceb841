package com.evnevia.dordavex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dordavex.rh.component.PermissionActivity;
import com.evnevia.dordavex.standin.SdkServer;
import com.galneza.component.UserActicity;
import com.galneza.config.AppConfig;
import com.galneza.controller.SjyxSDK;
import com.galneza.module.point.FloatPointManager;
import com.galneza.remote.ApiClient;
import com.galneza.remote.image.ImageLoader;
import com.galneza.user.UserManager;
import com.galneza.utils.PVStatistics;
import com.galneza.utils.SessionCache;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.DordavexUNativeAssist;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The host's part in a run: a fresh SDK pointed at a stand-in server, the game launched, and the
 * activities that the app starts launched as the system would.
 */
public final class Host {
    public static final String LOGIN_JSON = "{\"appID\":1001,\"appKey\":\"k1\"}";

    public final SdkServer server;
    public final ActivityController<AppActivity> gameController;
    public final AppActivity game;

    private Host() throws Exception {
        for (Class<?> type : new Class<?>[]{DordavexUNativeAssist.class, SjyxSDK.class, UserManager.class,
                FloatPointManager.class, ApiClient.class, SessionCache.class, PVStatistics.class, AppConfig.class,
                ImageLoader.class, PermissionActivity.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
                }
            }
        }
        Cocos2dxJavascriptJavaBridge.getScripts().clear();
        server = new SdkServer();
        AppConfig.serverUrl = server.url();
        gameController = Robolectric.buildActivity(AppActivity.class).setup();
        game = gameController.get();
    }

    /** A fresh SDK and server, and the game started. */
    public static Host start() throws Exception {
        return new Host();
    }

    public void stop() {
        server.stop();
    }

    public static List<String> scripts() {
        return Cocos2dxJavascriptJavaBridge.getScripts();
    }

    public static void grantPermissions() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Launches the activity that the app started last, after waiting for it; it must be of the type. */
    public static <T extends Activity> T launchNext(Class<T> type) {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the SDK's network threads work. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** What the game's JS does to log in, with the permissions granted, up to the login page. */
    public UserActicity openLoginPage() {
        grantPermissions();
        DordavexUNativeAssist.dordavexLogin(LOGIN_JSON);
        launchNext(PermissionActivity.class);
        return launchNext(UserActicity.class);
    }

    /** The whole login from the game's JS, until the JS gets its callback. */
    public UserActicity loginFromGame(String username, String password) {
        int before = scripts().size();
        UserActicity page = openLoginPage();
        login(page, username, password);
        waitForScripts(before);
        return page;
    }

    /** Waits, letting the login page's delays pass, until the game's JS has more than count scripts. */
    public static void waitForScripts(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return scripts().size() > count;
            }
        });
    }

    /** Types the account and taps login on the login page, then lets its delay pass. */
    public static void login(Activity page, String username, String password) {
        type(page, "usernamedt", username);
        type(page, "etPwd", password);
        click(page, "useelogin");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    public static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    public static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
