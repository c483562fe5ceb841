package com.evnevia.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galneza.component.UserActicity;
import com.galneza.config.AppConfig;
import com.galneza.utils.SessionCache;
import com.galneza.wight.OptionDialog;

import org.cocos2dx.javascript.DordavexUNativeAssist;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;

/** Logout from the user center, payment and role data from the game's JS. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    /**
     * The payment JSON as the game sends it. The server records some keys under other names
     * (billno, productid, extinfo), as the payment test checks.
     */
    private static final String ORDER = "{\"appid\":1001,\"appkey\":\"k1\",\"amount\":\"6\",\"billno\":\"B1\","
            + "\"productname\":\"gems\",\"productid\":\"p6\",\"extinfo\":\"x\",\"rolename\":\"hero\","
            + "\"roleid\":\"r1\",\"serverid\":\"s1\"}";
    /**
     * A format string: the first %s fills roleLevel inside quotes, the second fills roleCreateTime
     * bare. So "1700000000" becomes a JSON number and "\"yesterday\"" becomes a JSON string.
     */
    private static final String ROLE = "{\"sceneID\":\"enterServer\",\"roleID\":\"r1\",\"roleName\":\"hero\","
            + "\"roleLevel\":\"%s\",\"zoneID\":\"z1\",\"zoneName\":\"one\",\"balance\":\"0\",\"VIP\":\"1\","
            + "\"partyName\":\"p\",\"roleCreateTime\":%s,\"roleUpdateTime\":1700000001}";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        host.server.addAccount("alice", "secret1", null, true);
        host.loginFromGame("alice", "secret1");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** What the bridge's payment listener logged. */
    private static String paymentLog() {
        // Returns the first message logged under tag "kk" that starts with the payment prefix, or
        // null when none exists yet. This lets waitFor poll it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("kk")) {
            if (item.msg.startsWith("支付")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void switchAccountOnTheUserCenterLogsOutToTheGamesJs() {
        // After setUp's login the latest dialog is the bind OptionDialog; a different dialog would
        // fail this cast.
        OptionDialog bindMobile = (OptionDialog) ShadowDialog.getLatestDialog();
        assertTrue(bindMobile.isShowing());
        UserActicity center = Robolectric.buildActivity(UserActicity.class,
                UserActicity.getCreateIntent(host.game, "account")).setup().get();
        // The WebView is the first child of the activity's content frame.
        WebView page = (WebView) ((android.view.ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
        ((UserActicity) shadowOf(page).getJavascriptInterface("sjyx")).switchAccount();
        // Logout reaches the JS asynchronously, so the test waits for the relogin script before
        // checking its effects.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.scripts().contains("javascript:U49AndroidAPI.u49AndroidRelogin()");
            }
        });
        assertTrue(AppConfig.isLogout);
        assertNull(SessionCache.getInstance().getToken());
        assertFalse(bindMobile.isShowing());
        assertTrue(center.isFinishing());
    }

    @Test
    public void paymentSendsTheOrderAndTheListenerGetsTheBillingAnswer() {
        DordavexUNativeAssist.dordavexPayment(ORDER);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the order reaching the server and the listener's log
                // entry happen at different moments.
                return !host.server.orders.isEmpty() && paymentLog() != null;
            }
        });
        // The listener is expected to report the payment page closing with the server's "unpaid"
        // answer.
        assertEquals("支付界面关闭unpaid", paymentLog());
        // Keys are renamed on the way, billno to billNo, productid to productId and extinfo to
        // extraInfo. account comes from the login, not from ORDER.
        Map<String, Object> order = host.server.orders.get(0);
        assertEquals("B1", order.get("billNo"));
        assertEquals("6", order.get("amount"));
        assertEquals("p6", order.get("productId"));
        assertEquals("x", order.get("extraInfo"));
        assertEquals("alice", order.get("account"));
    }

    @Test
    public void orderWithAMissingKeyIsNotSent() throws Exception {
        // Removing the billno pair still leaves valid JSON, jumping from appkey straight to
        // amount, so only the missing key is being tested.
        DordavexUNativeAssist.dordavexPayment(ORDER.replace("\"billno\":\"B1\",", ""));
        // The pause gives any background send time to happen before the empty checks.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(host.server.orders.isEmpty());
        assertNull(paymentLog());
    }

    private void waitForRoleLevel(final String level) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Roles are keyed as account/zoneID/roleID, so ROLE's zone z1 and role r1 under
                // alice give this key.
                Map<String, Object> role = host.server.roles.get("alice/z1/r1");
                return role != null && level.equals(role.get("roleLevel"));
            }
        });
    }

    @Test
    public void roleDataIsStoredAndASecondCallUpdatesIt() {
        DordavexUNativeAssist.dordavexSetExtData(String.format(ROLE, "1", "1700000000"));
        waitForRoleLevel("1");
        // Same account, zone and role with level 2, so the stored entry is expected to change
        // rather than a new one appear.
        DordavexUNativeAssist.dordavexSetExtData(String.format(ROLE, "2", "1700000000"));
        waitForRoleLevel("2");
        // Exactly one entry after two calls shows the second call updated the role instead of
        // adding a second one.
        assertEquals(1, host.server.roles.size());
        assertEquals("hero", host.server.roles.get("alice/z1/r1").get("roleName"));
    }

    @Test
    public void roleDataWithANonNumericCreateTimeIsNotSent() throws Exception {
        // With the create time now a JSON string, the call is expected to send nothing.
        DordavexUNativeAssist.dordavexSetExtData(String.format(ROLE, "1", "\"yesterday\""));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(host.server.roles.isEmpty());
    }
}
