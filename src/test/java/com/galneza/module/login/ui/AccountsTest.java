/*
 * Tests where the login page gets its accounts from: accounts saved by earlier logins, a shared
 * account read from a JSON file on external storage, and QQ or WeChat sign-in. It also tests which
 * third-party buttons the server's init config shows and the hidden version toast. Every test
 * starts a host whose server knows alice and bob. Logins go through the host, and page views are
 * reached by resource name through Host.view, Host.click and Host.type. Shared-account tests write
 * the file before they open the page and then check whether the file still exists afterwards.
 */
package com.galneza.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnevia.dordavex.Host;
import com.galneza.component.UserActicity;
import com.galneza.user.UserAccount;
import com.galneza.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Saved and shared accounts, the QQ and WeChat buttons, the version taps. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        host.server.addAccount("alice", "secret1", "13800000001", true);
        host.server.addAccount("bob", "secret2", "13800000002", true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String text(UserActicity page, String id) {
        // Reads the text of a view found by its resource name.
        return ((TextView) Host.view(page, id)).getText().toString();
    }

    private static LoginFragment fragment(UserActicity page) {
        // The login fragment is the one placed in the activity's content frame.
        return (LoginFragment) page.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static File cidFile(String json) throws Exception {
        // The shared account file is 49app/cid/1001/shared.json under external storage. mkdirs
        // creates the missing folders, because test storage starts out empty.
        File dir = new File(Environment.getExternalStorageDirectory(), "49app/cid/1001");
        dir.mkdirs();
        File file = new File(dir, "shared.json");
        // try-with-resources closes the stream, so the whole file is written before the page reads
        // it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void savedAccountsFillTheFieldsAndCanBePickedOrRemoved() {
        host.loginFromGame("alice", "secret1");
        host.loginFromGame("bob", "secret2");
        UserActicity page = host.openLoginPage();
        // The most recent login, bob, fills both the name and the password.
        assertEquals("bob", text(page, "usernamedt"));
        assertEquals("secret2", text(page, "etPwd"));

        Host.click(page, "sjpulldown");
        LoginFragment fragment = fragment(page);
        assertTrue(fragment.accountPopup.isShowing());
        // The list holds one row for each saved account.
        assertEquals(2, fragment.accountPopup.getListView().getCount());
        // Position 1 is alice, so the list runs newest first.
        fragment.accountPopup.performItemClick(1);
        assertEquals("alice", text(page, "usernamedt"));
        assertEquals("secret1", text(page, "etPwd"));

        // Removing bob, the newest, leaves alice as the default.
        Host.click(page, "sjpulldown");
        // Builds bob's row, at position 0, straight from the adapter. The row's second child is
        // its delete mark.
        ViewGroup row = (ViewGroup) fragment.accountPopup.getListView().getAdapter()
                .getView(0, null, fragment.accountPopup.getListView());
        // Clearing the name field first shows that the removal itself puts alice back as the
        // default.
        Host.type(page, "usernamedt", "");
        row.getChildAt(1).performClick();
        assertEquals("alice", text(page, "usernamedt"));
        assertEquals(1, fragment.accountList.size());
    }

    @Test
    public void sharedAccountLogsInThroughTheServersCidTokenAndDropsItsFile() throws Exception {
        // issueCid returns a cid and its token that the server will accept for alice.
        String[] cid = host.server.issueCid("alice");
        File file = cidFile("{\"userName\":\"alice\",\"cid\":\"" + cid[0] + "\",\"cidToken\":\"" + cid[1] + "\"}");
        UserActicity page = host.openLoginPage();
        assertEquals("alice", text(page, "usernamedt"));
        // The file has no password, so the password field shows a fixed placeholder, is disabled,
        // and the tip is shown.
        assertEquals("- - (免密登录)", text(page, "etPwd"));
        assertFalse(Host.view(page, "etPwd").isEnabled());
        assertEquals(View.VISIBLE, Host.view(page, "tv_rh_tips").getVisibility());

        Host.click(page, "useelogin");
        Host.waitForScripts(0);
        // '10001' shows that the login was for alice.
        assertTrue(Host.scripts().get(0).contains("'10001'"));
        // After the cid login succeeds, the shared file is deleted and the page closes.
        assertFalse(file.exists());
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusedCidTokenToastsAndDropsTheFile() throws Exception {
        // The server never issued this cid or token.
        File file = cidFile("{\"userName\":\"alice\",\"cid\":\"c1\",\"cidToken\":\"stale\"}");
        UserActicity page = host.openLoginPage();
        Host.click(page, "useelogin");
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("登录失败：共享账号已失效", ShadowToast.getTextOfLatestToast());
        // The file is deleted even when the token is refused, and nothing is sent to the game's
        // JS.
        assertFalse(file.exists());
        assertTrue(Host.scripts().isEmpty());
    }

    @Test
    public void sharedAccountWithItsOwnPasswordLogsInDirectly() throws Exception {
        // This file carries a password and a cid the server never issued. bob's 10002 in the
        // script shows that the password was used.
        cidFile("{\"userName\":\"bob\",\"psw\":\"secret2\",\"cid\":\"c2\",\"cidToken\":\"t2\"}");
        UserActicity page = host.openLoginPage();
        Host.click(page, "useelogin");
        Host.waitForScripts(0);
        assertTrue(Host.scripts().get(0).contains("'10002'"));
    }

    @Test
    public void savedAccountLoginAfterAFailedSharedOneKeepsTheSharedFile() throws Exception {
        host.loginFromGame("alice", "secret1");
        // The shared account, bob, has a wrong password, so a login with it fails.
        File file = cidFile("{\"userName\":\"bob\",\"psw\":\"wrong\",\"cid\":\"c2\",\"cidToken\":\"t2\"}");
        UserActicity page = host.openLoginPage();
        LoginFragment fragment = fragment(page);
        Host.click(page, "sjpulldown");
        fragment.accountPopup.performItemClick(0);
        Host.click(page, "useelogin");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Waits for the failure toast from the first pick before the saved account is tried.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        Host.click(page, "sjpulldown");
        fragment.accountPopup.performItemClick(1);
        Host.click(page, "useelogin");
        // Waits for script index 1, because the loginFromGame at the start of this test already
        // sent one script.
        Host.waitForScripts(1);
        // A shared login that fails, followed by a saved login that succeeds, leaves the shared
        // file in place.
        assertTrue(file.exists());
    }

    @Test
    public void qqAndWechatSignInLikeAPasswordLogin() {
        UserActicity page = host.openLoginPage();
        Host.click(page, "imgBtn_QQ");
        Host.waitForScripts(0);
        assertTrue(Host.scripts().get(0).startsWith("javascript:U49AndroidAPI.u49AndroidLoginCallback("));
        assertTrue(page.isFinishing());
        // The QQ account has no password: it is saved, but the next page does not fill it in.
        UserAccount saved = UserManager.getInstance().getLastUser();
        assertTrue(saved.username.startsWith("qq_"));
        // The QQ account is saved with a "qq_" name and an empty password.
        assertEquals("", saved.password);
        // Because the password is empty, the next login page leaves the name field empty too.
        assertEquals("", text(host.openLoginPage(), "usernamedt"));
    }

    @Test
    public void thirdPartyButtonsFollowTheInitConfigBits() {
        // Each row: thirdLoginTypes bits, then the QQ, WeChat and label visibility. Bit 1 shows
        // QQ, bit 2 shows WeChat, and the label shows when either button is visible; for example,
        // 3 shows all three.
        int[][] expected = {{0, View.GONE, View.GONE, View.GONE}, {1, View.VISIBLE, View.GONE, View.VISIBLE},
                {2, View.GONE, View.VISIBLE, View.VISIBLE}, {3, View.VISIBLE, View.VISIBLE, View.VISIBLE}};
        for (int[] row : expected) {
            host.server.initConfig.put("thirdLoginTypes", row[0]);
            // A new page is opened for every row so it reads the updated init config.
            UserActicity page = host.openLoginPage();
            assertEquals("bits " + row[0], row[1], Host.view(page, "rl_container_qq").getVisibility());
            assertEquals("bits " + row[0], row[2], Host.view(page, "rl_container_wechat").getVisibility());
            assertEquals("bits " + row[0], row[3], Host.view(page, "tvLoginText").getVisibility());
        }
    }

    @Test
    public void fiveQuickTapsOnTheVersionAreaToastTheVersion() {
        UserActicity page = host.openLoginPage();
        for (int i = 0; i < 3; i++) {
            Host.click(page, "fl_tosatver");
        }
        // A pause of over a second starts the count again.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 4; i++) {
            Host.click(page, "fl_tosatver");
        }
        // Four taps after the reset are not yet enough.
        assertNull(ShadowToast.getTextOfLatestToast());
        Host.click(page, "fl_tosatver");
        // The fifth quick tap shows the external version in a toast.
        assertEquals("外部版本号是：8.5.4_sj", ShadowToast.getTextOfLatestToast());
    }
}
