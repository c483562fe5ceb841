/*
 * Tests PopupQueue, which decides whether a popup type may be queued for an account and then shows
 * the queued dialogs one at a time. The rules for letting a popup in read the dave_record
 * preferences (first and last login times, the privacy flag) and the daily caps for each account
 * in AccountPrefs. Tests seed these to move to another day or to set a cap. The full-flow tests
 * log in through the host, whose server supplies the notice and reminder text, and then step
 * through each dialog with press and shown, running the main looper so that the next popup
 * appears.
 */
package com.galneza.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.evnevia.dordavex.Host;
import com.galneza.component.UserActicity;
import com.galneza.config.AppConfig;
import com.galneza.utils.AccountPrefs;
import com.galneza.wight.ConfirmDialog;
import com.galneza.wight.NoticeDialog;
import com.galneza.wight.OptionDialog;
import com.galneza.wight.PrivacyDialog;
import com.galneza.wight.SecurityDialog;
import com.galneza.wight.TextDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The post-login popups and the text reminder, one at a time, and the rules that let each in. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private Host host;
    /**
     * A new queue for each test, driven directly by allows and enqueue in the rule tests.
     */
    private PopupQueue queue;
    private SharedPreferences record;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        queue = new PopupQueue();
        // The preferences from which the rules read first_login_time and last_login_time, and into
        // which the privacy choice is written as is_show_private.
        record = host.game.getSharedPreferences("dave_record", Context.MODE_PRIVATE);
        // initInfo is a static field, so it is replaced on every test; otherwise a
        // required-id-card setting from one test would reach the next.
        AppConfig.initInfo = new AppConfig.InitInfo();
        AppConfig.initInfo.verifyConfig = new AppConfig.VerifyConfig();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static Dialog shown() {
        // Runs pending main-looper tasks first, so that a dialog posted after the previous one
        // closed is showing before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's button with this text, or the option dialog's close mark for "×". */
    private static void press(Dialog dialog, String text) {
        // The dialog's own root layout is the first child of the content frame.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        if ("×".equals(text)) {
            // The close mark of the option dialog is the first child of its root layout.
            content.getChildAt(0).performClick();
            return;
        }
        // Buttons are searched in the root's last child, which is taken to be a row of Buttons.
        // Text that matches no button clicks nothing.
        ViewGroup row = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (text.equals(((Button) row.getChildAt(i)).getText().toString())) {
                row.getChildAt(i).performClick();
            }
        }
    }

    private static String yesterday() {
        // 86,400,000 ms is 24 hours, formatted in the yyyy-MM-dd HH:mm:ss pattern used for the
        // stored login times.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
    }

    private boolean allows(int type, Object data) {
        // Asks whether popup type with its data may be queued for account "dave". The repeated
        // calls in these tests show that each true answer also counts toward the limits.
        return queue.shouldEnqueue(host.game, "dave", type, data);
    }

    @Test
    public void loginQueuesTheServersPopupsAndShowsThemOneAtATime() {
        host.server.addAccount("dave", "12345", null, false);
        host.server.notice = "今晚维护";
        host.server.remindText = "请注意防沉迷";
        // The login queues the server's notice and the popups that follow it. Only the first one
        // shows; each later one waits until the one before it is dismissed.
        host.loginFromGame("dave", "12345");

        NoticeDialog notice = (NoticeDialog) shown();
        // Pressing 确定 closes the notice, and the queue moves on to the next popup.
        press(notice, "确定");
        // The text reminder is not shown on the account's first day.
        OptionDialog mobile = (OptionDialog) shown();
        assertFalse(notice.isShowing());
        press(mobile, "×");
        OptionDialog idCard = (OptionDialog) shown();
        // The id-card popup is a new OptionDialog instance, not the mobile dialog shown again.
        assertTrue(idCard != mobile && idCard.isShowing());
        press(idCard, "×");
        SecurityDialog security = (SecurityDialog) shown();
        press(security, "知道了");
        // The security dialog's dismiss only frees the queue: the privacy dialog waits for the
        // next popup that is queued, here by the next login.
        assertFalse(security.isShowing());
        // The latest dialog is still the closed security dialog, which proves that nothing new was
        // shown after it.
        assertSame(security, shown());
        host.loginFromGame("dave", "12345");
        // The second login's popups arrive asynchronously, so the test polls until the privacy
        // dialog is the latest one.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PrivacyDialog;
            }
        });
        PrivacyDialog privacy = (PrivacyDialog) shown();
        press(privacy, "同意");
        // Agreeing stores is_show_private as false; the default of true stands for "not yet
        // agreed".
        assertFalse(record.getBoolean("is_show_private", true));
        // Once the user has agreed, the privacy popup is refused.
        assertFalse(allows(PopupQueue.TYPE_PRIVACY_DIALOG, null));
    }

    @Test
    public void textReminderIsForAnotherDayThanTheFirstAndTheLast() {
        // With no login times stored yet, this counts as the first day, so the text reminder is
        // refused.
        assertFalse(allows(PopupQueue.TYPE_TEXT_DIALOG, "t"));
        record.edit().putString("first_login_time", yesterday()).putString("last_login_time", yesterday()).commit();
        // Both stored times are yesterday, so today differs from the first day and from the last
        // day, and the reminder is let in once.
        assertTrue(allows(PopupQueue.TYPE_TEXT_DIALOG, "t"));
        // A second text reminder on the same day is refused.
        assertFalse(allows(PopupQueue.TYPE_TEXT_DIALOG, "t"));
    }

    @Test
    public void reminderShowsTwiceADayAndAgainOnANewDay() {
        assertTrue(allows(PopupQueue.TYPE_REMINDER_DIALOG, null));
        assertTrue(allows(PopupQueue.TYPE_REMINDER_DIALOG, null));
        // The third reminder on the same day is over the daily limit of two.
        assertFalse(allows(PopupQueue.TYPE_REMINDER_DIALOG, null));
        // Moving the last login back to yesterday makes today a new day for the rules.
        record.edit().putString("last_login_time", yesterday()).commit();
        // A notice queued first on the new day does not carry yesterday's count into it.
        assertTrue(allows(PopupQueue.TYPE_NOTICE_DIALOG, null));
        // The reminder count started again at zero, so the reminder is let in again.
        assertTrue(allows(PopupQueue.TYPE_REMINDER_DIALOG, null));
    }

    @Test
    public void emptyNoticeIsSkippedForTheNextPopup() {
        host.server.addAccount("dave", "12345", null, false);
        // With an empty notice, no notice dialog appears, and the option dialog is the first popup
        // shown.
        host.server.notice = "";
        host.loginFromGame("dave", "12345");
        assertTrue(shown() instanceof OptionDialog);
    }

    @Test
    public void bindPopupsKeepTheAccountsDailyCapWhereZeroIsNoLimit() {
        AccountPrefs prefs = new AccountPrefs(host.game);
        // Cap of 2 for the mobile popup: calls one and two are let in, and call three is refused.
        prefs.putInt("account_file_name", "pupuptime_mobile", 2);
        // Cap 0 means no limit: all five id-card requests below are let in.
        prefs.putInt("account_file_name", "pupuptime_idcard", 0);
        assertTrue(allows(PopupQueue.TYPE_OPTION_DIALOG, PopupQueue.ID_TYPE_MOBILE));
        assertTrue(allows(PopupQueue.TYPE_OPTION_DIALOG, PopupQueue.ID_TYPE_MOBILE));
        assertFalse(allows(PopupQueue.TYPE_OPTION_DIALOG, PopupQueue.ID_TYPE_MOBILE));
        for (int i = 0; i < 5; i++) {
            assertTrue(allows(PopupQueue.TYPE_OPTION_DIALOG, PopupQueue.ID_TYPE_IDCARD));
        }
    }

    @Test
    public void requiredIdCardIsNotCappedNorCloseable() {
        // Sets a cap of 1 to show that a required id-card popup is let in regardless of the count.
        new AccountPrefs(host.game).putInt("account_file_name", "pupuptime_idcard", 1);
        AppConfig.initInfo.verifyConfig.idCardRequired = true;
        assertTrue(allows(PopupQueue.TYPE_OPTION_DIALOG, PopupQueue.ID_TYPE_IDCARD));
        queue.enqueue(host.game, "dave", PopupQueue.TYPE_OPTION_DIALOG, PopupQueue.ID_TYPE_IDCARD);
        OptionDialog dialog = (OptionDialog) shown();
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The close mark is GONE, so the user cannot close a required id-card dialog.
        assertEquals(android.view.View.GONE, content.getChildAt(0).getVisibility());
        // A second copy is refused while it shows.
        assertFalse(allows(PopupQueue.TYPE_OPTION_DIALOG, PopupQueue.ID_TYPE_IDCARD));
    }

    @Test
    public void mobileBindModeOneShowsTheConfirmDialog() {
        // mobileBindMode is static. A value of 1 makes the mobile bind popup appear as a
        // ConfirmDialog instead of an OptionDialog.
        AppConfig.mobileBindMode = 1;
        queue.enqueue(host.game, "dave", PopupQueue.TYPE_OPTION_DIALOG, PopupQueue.ID_TYPE_MOBILE);
        assertTrue(shown() instanceof ConfirmDialog);
    }

    @Test
    public void textReminderOnALaterDayOpensTheAccountPage() {
        host.server.addAccount("dave", "secret1", "13800000001", true);
        host.server.remindText = "实名信息即将到期";
        // Seeding both times as yesterday makes this login another day than the first and the
        // last, so the text reminder passes its day rule.
        record.edit().putString("first_login_time", yesterday()).putString("last_login_time", yesterday()).commit();
        host.loginFromGame("dave", "secret1");
        TextDialog text = (TextDialog) shown();
        // The accept button is found by its resource name when the test runs.
        text.findViewById(host.game.getResources().getIdentifier("btn_accept", "id", host.game.getPackageName())).performClick();
        assertFalse(text.isShowing());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is turned into a real page to see which URL its WebView loads.
        UserActicity page = Robolectric.buildActivity(UserActicity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Accepting the reminder opens the page with the account view selected through its query
        // string.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/index.html?page=account"));
    }
}
