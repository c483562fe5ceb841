/*
 * Drives login the way the game's JS starts it, and checks what reaches the JS bridge, the login
 * page and the permission flow. setUp gives each test a fresh Host whose server knows alice, and
 * tearDown stops it. The login tests submit credentials on the page and then poll for the outgoing
 * script or a toast, because the answer arrives asynchronously. The permission test steps
 * PermissionActivity by hand through the request, the denial, the settings screen and the restart.
 */
package com.evnevia.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dordavex.rh.component.PermissionActivity;
import com.dordavex.rh.ui.dialog.PermissionDialog;
import com.galneza.component.UserActicity;

import org.cocos2dx.javascript.DordavexUNativeAssist;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Login from the game's JS, and the permissions it needs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new host for every test keeps server accounts, sent scripts and started activities
        // from carrying over between tests.
        host = Host.start();
        // alice with password secret1 is the account the login tests sign in with.
        host.server.addAccount("alice", "secret1", "13800000001", true);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so the next test's Host.start begins
        // from a stopped host.
        host.stop();
    }

    @Test
    public void loginFromTheGameGivesTheServersValuesToTheGamesJs() {
        UserActicity page = host.openLoginPage();
        Host.login(page, "alice", "secret1");
        // Polls until the first script reaches the bridge, because the login answer comes back
        // asynchronously.
        Host.waitForScripts(0);
        String js = Host.scripts().get(0);
        // The callback takes four quoted arguments: a number, 10001 for alice, a 32-character
        // lowercase hex value, and a 36-character value of hex digits and dashes shaped like a
        // UUID.
        assertTrue(js, js.matches("javascript:U49AndroidAPI\\.u49AndroidLoginCallback"
                + "\\('\\d+','10001','[0-9a-f]{32}','[0-9a-f-]{36}'\\)"));
        // A successful login closes the login page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void wrongPasswordToastsTheServersReasonAndKeepsThePage() {
        UserActicity page = host.openLoginPage();
        Host.login(page, "alice", "wrong");
        // The toast appears only after the server answers, so the test polls for it instead of
        // asserting at once.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The toast holds the failure prefix followed by the server's reason.
        assertEquals("登录失败：账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // A failed login must send nothing to the game's JS.
        assertTrue(Host.scripts().isEmpty());
    }

    @Test
    public void jsonWithoutAppIdMakesNoSdkCall() {
        // Permissions are granted first so that a missing appID, and nothing else, is what stops
        // the SDK from starting its page.
        Host.grantPermissions();
        DordavexUNativeAssist.dordavexLogin("{\"appKey\":\"k1\"}");
        // null means that no activity was started at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsShowTheDialogUntilGrantedInSettings() {
        // No permissions are granted here, so the SDK opens PermissionActivity before it opens any
        // login page.
        DordavexUNativeAssist.dordavexLogin(Host.LOGIN_JSON);
        PermissionActivity activity = Host.launchNext(PermissionActivity.class);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // Takes the prompt's intent off the queue so that the next getNextStartedActivity call
        // returns the settings intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission prompt
        // Request code 1 with both permissions denied stands for the user refusing both, which
        // makes the activity show PermissionDialog.
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Back is ignored by the activity and by the dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings opens on this app's own details page through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Restarted with the permissions granted in settings: the SDK goes on to the login page.
        Host.grantPermissions();
        // Stands for the user coming back from settings, which makes the activity check its
        // permissions again.
        new Instrumentation().callActivityOnRestart(activity);
        Host.launchNext(UserActicity.class);
        // The permission activity closes after it hands over to the login page.
        assertTrue(activity.isFinishing());
    }
}
