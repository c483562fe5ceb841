/*
 * Robolectric tests for the floating button and box shown over the game after login, and the html
 * package behind the user center. Each test signs in through loginAndReturnToTheGame, which waits
 * until both the float config and the button exist. The tests then check the views' visibility,
 * margins and flags. Timers run through the main looper, and real time through Thread.sleep. Touch
 * sequences are dispatched straight to the views, and the files are read back from external
 * storage.
 */
package com.galneza.module.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evnevia.dordavex.Host;
import com.galneza.component.UserActicity;
import com.galneza.config.AppConfig;
import com.galneza.user.UserManager;
import com.galneza.utils.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The floating button and box after login, the html package, the user center. */
@RunWith(RobolectricTestRunner.class)
public class FloatTest {
    private Host host;
    /**
     * Set only by loginAndReturnToTheGame, so it is null in any test until that call.
     */
    private FloatPointManager manager;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        host.server.addAccount("alice", "secret1", "13800000001", true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Login from the game; then the game's activity is back in front with the float config fetched. */
    private void loginAndReturnToTheGame() {
        host.loginFromGame("alice", "secret1");
        // Tests read manager.floatView as soon as this method returns, so the wait below covers
        // the button as well as the config.
        host.gameController.pause().resume();
        manager = FloatPointManager.getInstance();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.floatConfig != null && manager.floatView != null;
            }
        });
    }

    private File packageDir() throws Exception {
        // The package is unzipped into 49app/ under external storage, in a folder named by
        // HashUtils.hash of the game's package name; index() and the URL check in the first test
        // both build on this path.
        return new File(Environment.getExternalStorageDirectory(), "49app/" + HashUtils.hash(host.game.getPackageName()));
    }

    private String index() throws Exception {
        return new String(Files.readAllBytes(new File(packageDir(), "index.html").toPath()), StandardCharsets.UTF_8);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, and meta state is 0. The event is
        // recycled after dispatch, so a view must not keep a reference to it.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void buttonAndBoxAppearAsTheFloatConfigSaysAndTheButtonOpensTheUserCenter() throws Exception {
        loginAndReturnToTheGame();
        FloatViewV2 button = manager.floatView;
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, button.redPointView.getVisibility());
        assertTrue(button.getParent() == host.game.getWindow().getDecorView());

        // The box shows after the configured delay, at the configured position.
        FloatHeziView box = manager.heziView;
        assertEquals(View.GONE, box.getVisibility());
        // Advancing the main looper by two seconds runs the tasks posted up to that point, which
        // includes the delayed show of the box.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, box.getVisibility());
        ViewGroup.MarginLayoutParams boxParams = (ViewGroup.MarginLayoutParams) box.getLayoutParams();
        // The (int) cast truncates: with a screenWidth of 1080, 1080 * 0.8f gives 864.
        assertEquals((int) (box.screenWidth * 0.8f), boxParams.leftMargin);
        assertEquals((int) (box.screenHeight * 0.3f), boxParams.topMargin);

        // The tips timer half-hides the button; a tap brings it back, the next opens the user center.
        Thread.sleep(5000);
        // Thread.sleep lets real time pass; idleMainLooper then runs whatever the timer posted to
        // the main thread by then.
        ShadowLooper.idleMainLooper();
        assertTrue(button.halfHidden);
        assertEquals(0.6f, button.getAlpha(), 0.01f);
        button.performClick();
        assertFalse(button.halfHidden);
        button.performClick();
        // getNextStartedActivity takes the intent that the second click started, and Robolectric
        // builds the activity from it.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserActicity center = Robolectric.buildActivity(UserActicity.class, open).setup().get();
        // Assumes the WebView is the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + packageDir() + "/index.html?page=notice", shadowOf(web).getLastLoadedUrl());
        // One opening leaves the counter under get_float_open in the sj_pv preferences at 1.
        assertEquals(1, host.game.getSharedPreferences("sj_pv", Context.MODE_PRIVATE).getInt("get_float_open", 0));
        // SDK pages get no button.
        assertNull(center.findViewById(button.getId()));
    }

    @Test
    public void draggedButtonDocksToTheNearerSide() {
        loginAndReturnToTheGame();
        FloatViewV2 button = manager.floatView;
        touch(button, MotionEvent.ACTION_DOWN, 10, 100);
        // A drag from x 10 to 30 px short of the right edge; the 400 ms of looper time after
        // ACTION_UP lets the docking finish before the margin is read.
        touch(button, MotionEvent.ACTION_MOVE, button.screenWidth - 30, 200);
        touch(button, MotionEvent.ACTION_UP, button.screenWidth - 30, 200);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(button.dockedRight);
        // Docked right means the button's right edge meets the screen edge: with a width of 1080
        // and a button 150 wide, leftMargin is 930.
        assertEquals(button.screenWidth - button.getWidth(), button.layoutParams.leftMargin);

        touch(button, MotionEvent.ACTION_DOWN, button.screenWidth - 30, 200);
        // Ending at x 40 is nearer the left edge, so the button docks at margin 0.
        touch(button, MotionEvent.ACTION_MOVE, 40, 200);
        touch(button, MotionEvent.ACTION_UP, 40, 200);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(button.dockedRight);
        assertEquals(0, button.layoutParams.leftMargin);

        // A mostly vertical drag is no tap: the user center stays closed.
        touch(button, MotionEvent.ACTION_DOWN, 40, 100);
        // The finger moves 5 px sideways and 200 px down.
        touch(button, MotionEvent.ACTION_MOVE, 45, 300);
        touch(button, MotionEvent.ACTION_UP, 45, 300);
        // getNextStartedActivity gives null only if none of the three gestures in this test
        // started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void boxDraggedToTheBottomIsGoneForTheSession() {
        loginAndReturnToTheGame();
        FloatHeziView box = manager.heziView;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(box, MotionEvent.ACTION_DOWN, 100, 100);
        // Ends 5 px above the bottom of the screen; the box is detached at once, with no looper
        // time needed.
        touch(box, MotionEvent.ACTION_MOVE, 105, box.screenHeight - 5);
        touch(box, MotionEvent.ACTION_UP, 105, box.screenHeight - 5);
        assertNull(box.getParent());
        // Pausing and resuming again would be when a box is shown anew, so finding no view
        // afterwards shows it stays gone.
        host.gameController.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(host.game.findViewById(box.getId()));
    }

    @Test
    public void pauseHidesBothAndDestroyRemovesThem() {
        loginAndReturnToTheGame();
        // Lets the box appear first, so the GONE checks after pause test a real change.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        FloatViewV2 button = manager.floatView;
        FloatHeziView box = manager.heziView;
        host.gameController.pause();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, box.getVisibility());
        // stop comes before destroy, in the order of the activity lifecycle.
        host.gameController.stop().destroy();
        assertNull(button.getParent());
        assertNull(box.getParent());
    }

    /** Waits until the unzipped index page holds the text. */
    private void waitForIndex(final String text) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The exists check comes first so that index() is not asked to read a file that is
                // not there yet.
                return new File(packageDir(), "index.html").exists() && index().contains(text);
            }
        });
    }

    @Test
    public void downloadedPackageReplacesTheAssetOne() throws Exception {
        loginAndReturnToTheGame();
        waitForIndex("<h3>用户中心</h3>");
        // After the download is unzipped, the user manager's key equals the htmlMd5 from the float
        // config.
        assertEquals(host.server.floatConfig.get("htmlMd5"), UserManager.getInstance().getZkey());
    }

    @Test
    public void packageFailingTheCheckIsNotUnzipped() throws Exception {
        // Replaces the expected hash, so the downloaded zip no longer matches it.
        host.server.floatConfig.put("htmlMd5", "00000000000000000000000000000000");
        loginAndReturnToTheGame();
        final File download = new File(Environment.getExternalStorageDirectory(), "49app/download/html.zip");
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends once the zip has been written with some bytes; the 300 ms sleep below gives
                // the check that follows time to run.
                return download.length() > 0;
            }
        });
        Thread.sleep(300);
        // The asset package for the (portrait) orientation is what stays.
        assertTrue(index().contains("(portrait)"));
    }

    @Test
    @Config(qualifiers = "land")
    public void assetPackageFollowsTheOrientation() {
        // Points the download at a path for which the server serves no zip, so the asset package
        // is the one that stays.
        host.server.floatConfig.put("htmlUrl", host.server.url() + "none.zip");
        loginAndReturnToTheGame();
        waitForIndex("(landscape)");
    }
}
