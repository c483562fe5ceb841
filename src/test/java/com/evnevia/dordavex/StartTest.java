/*
 * Checks how startup ties the game activity to the DordavexUNativeAssist singleton, how the SDK
 * params stream is parsed, and what SystemInfo reads from the device. setUp starts a fresh Host
 * and tearDown stops it. The device tests set Robolectric shadows (screen qualifiers, external
 * storage state, memory info and the active network) and compare SystemInfo's numbers and text
 * with the values they set. The network cases build NetworkInfo objects through the network
 * helper, because the shadow factory cannot set type names.
 */
package com.evnevia.dordavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.galneza.device.SystemInfo;

import org.cocos2dx.javascript.DordavexUNativeAssist;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The start, the SDK params, and the device facts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // host.game is the game activity that the bridge and SystemInfo tests query.
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startHandsTheGameActivityToTheBridge() {
        // assertSame requires the bridge to hold this exact activity object; an equal copy would
        // fail.
        assertSame(host.game, DordavexUNativeAssist.getInstance().getAppActivity());
    }

    @Test
    public void sdkParamsAreTheStreamsJsonAndNullWhenItIsNotJson() throws Exception {
        DordavexUNativeAssist assist = DordavexUNativeAssist.getInstance();
        // The newline right after "appID": shows that the whole stream is parsed, not only its
        // first line, because reading one line would yield broken JSON.
        assist.getSDKParams(new ByteArrayInputStream("{\"appID\":\n 1001,\n\"channel\":\"49\"}".getBytes(StandardCharsets.UTF_8)));
        // The params are kept in the singleton and read back through getParamsJson.
        assertEquals(1001, assist.getParamsJson().getInt("appID"));
        assertEquals("49", assist.getParamsJson().getString("channel"));
        // A stream that is not JSON sets the params to null instead of leaving the earlier ones in
        // place.
        assist.getSDKParams(new ByteArrayInputStream("appID=1001".getBytes(StandardCharsets.UTF_8)));
        assertNull(assist.getParamsJson());
    }

    @Test
    @Config(qualifiers = "w640dp-h480dp-mdpi")
    public void systemInfoGivesTheHostsValues() {
        // 640 x 480 pixels at 160 dpi: 4 by 3 inches.
        assertArrayEquals(new float[]{640, 480, 160}, SystemInfo.getScreenMetrics(host.game), 0f);
        // At 160 dpi, 640 by 480 pixels is 4 by 3 inches, and sqrt(4² + 3²) = 5 inches. The 0.01
        // tolerance allows for float rounding.
        assertEquals(5.0, SystemInfo.getScreenDiagonal(host.game), 0.01);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The mounted check follows the shadowed storage state in both directions.
        assertTrue(SystemInfo.isExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(SystemInfo.isExternalStorageMounted());
        // The description is built from the model, the API level and the release string, with
        // fixed Chinese labels.
        assertEquals("设备: " + Build.MODEL + ", API: " + Build.VERSION.SDK_INT + ", 系统: " + Build.VERSION.RELEASE,
                SystemInfo.getDeviceDescription());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 × 1024 × 1024 = 536,870,912 bytes. The text shows this as 512MB, so it divides by
        // 1024 twice.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) host.game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals("系统剩余内存:512MB", SystemInfo.getAvailableMemoryText(host.game));
    }

    @Test
    public void networkTypeNameIsWifiOrTheMobileSubtypeCutToFourLetters() {
        ConnectivityManager connectivity = (ConnectivityManager) host.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With WiFi the type name itself is returned, and the empty subtype is ignored.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", ""));
        assertEquals("WIFI", SystemInfo.getNetworkTypeName(host.game));
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "HSDPA"));
        // A mobile subtype is cut to its first four letters, so HSDPA becomes HSDP.
        assertEquals("HSDP", SystemInfo.getNetworkTypeName(host.game));
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE"));
        // A subtype shorter than four letters, such as LTE, is kept whole.
        assertEquals("LTE", SystemInfo.getNetworkTypeName(host.game));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the fixed text for "no network" is returned.
        assertEquals("无网络", SystemInfo.getNetworkTypeName(host.game));
    }

    /**
     * Builds a connected NetworkInfo with subtype 0 and then sets the type and subtype names by
     * reflection, because ShadowNetworkInfo.newInstance takes only the numeric type.
     */
    private static NetworkInfo network(int type, String typeName, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        return info;
    }
}
