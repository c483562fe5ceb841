/*
 * Tests the register fragment's two forms (a phone with a code, and an account with a password)
 * and the find-password form, all against the host's server. Each test reaches the register page
 * from the login page. The form helper looks up a view inside one child of fly_container, because
 * both forms use the id et_pwd_sj. A code request is finished by reading the code the server
 * recorded for the phone. Results are awaited by polling for a toast, a dialog or a script sent to
 * the game's JS.
 */
package com.galneza.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evnevia.dordavex.Host;
import com.galneza.component.UserActicity;
import com.galneza.wight.OptionDialog;
import com.galneza.wight.ProtocolDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Registration, and a new password through the phone's code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * No account created in setUp uses this number, so registering with it creates a new account.
     */
    private static final String PHONE = "13800000009";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        host.server.addAccount("alice", "secret1", "13800000001", true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private UserActicity registerPage() {
        UserActicity page = host.openLoginPage();
        Host.click(page, "tvBtnRegister");
        // Stops the test at once if the register button did not open RegisterFragment.
        assertTrue(page.getFragmentManager().findFragmentById(android.R.id.content) instanceof RegisterFragment);
        return page;
    }

    /** A view of the phone form (0) or the account form (1); both have an et_pwd_sj. */
    private static <T extends View> T form(UserActicity page, int form, String id) {
        ViewGroup container = Host.view(page, "fly_container");
        // Searching inside one form's subtree returns that form's et_pwd_sj, never the other
        // form's.
        return container.getChildAt(form).findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()));
    }

    private static void waitForToast(final String text) {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for this exact text, so an earlier toast with different text does not end
                // the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Asks for a code for the phone, and waits until the page has its answer and counts down. */
    private String requestCode(final UserActicity page, String phone) {
        ((TextView) form(page, 0, "et_username_phone")).setText(phone);
        form(page, 0, "tv_btn_code").performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code button is disabled once the answer has arrived and the countdown has
                // started, which marks the code as ready to read.
                return !form(page, 0, "tv_btn_code").isEnabled();
            }
        });
        // Returns the code the server recorded for this phone.
        return host.server.codeSentTo(phone);
    }

    private static void tick(UserActicity page) {
        // rb_must_read is the tick that agrees to the user agreement.
        Host.click(page, "rb_must_read");
    }

    @Test
    public void accountRegistrationSavesTheAccountAndLogsInWithIt() {
        UserActicity page = registerPage();
        // Switches to the account form, which hides the phone form.
        Host.click(page, "rbtn_sj_reg");
        ViewGroup forms = Host.view(page, "fly_container");
        assertEquals(View.GONE, forms.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, forms.getChildAt(1).getVisibility());
        tick(page);
        ((TextView) form(page, 1, "et_username_sj")).setText("carol");
        ((TextView) form(page, 1, "et_pwd_sj")).setText("secret3");
        form(page, 1, "btn_sj_reg").performClick();
        // Waits for the "registration succeeded" toast, which comes before the login script.
        waitForToast("注册成功");
        Host.waitForScripts(0);
        // carol, registered after alice's 10001, carries 10002.
        assertTrue(Host.scripts().get(0).contains("'10002'"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void formsRefuseMissingInput() {
        UserActicity page = registerPage();
        form(page, 0, "btn_phone_reg").performClick();
        // Checks run in a fixed order, so each toast names the first check that fails: the
        // agreement, then the code.
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        tick(page);
        form(page, 0, "btn_phone_reg").performClick();
        assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
        Host.click(page, "rbtn_sj_reg");
        form(page, 1, "btn_sj_reg").performClick();
        // The account form checks the name first, then the password.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((TextView) form(page, 1, "et_username_sj")).setText("carol");
        form(page, 1, "btn_sj_reg").performClick();
        // A name without a password is refused with the "enter password" toast.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementIsNotRequiredUnlessMustReadIsOne() {
        // A mustRead value of "0" hides the tick and skips the agreement check, so the code check
        // is the first to fail.
        host.server.initConfig.put("protocolConfig", java.util.Collections.singletonMap("mustRead", "0"));
        UserActicity page = registerPage();
        assertEquals(View.GONE, Host.view(page, "rb_must_read").getVisibility());
        form(page, 0, "btn_phone_reg").performClick();
        assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneRegistrationChecksTheCode() {
        UserActicity page = registerPage();
        tick(page);
        String code = requestCode(page, PHONE);

        ((TextView) form(page, 0, "et_pwd_code_phone")).setText("000000".equals(code) ? "111111" : "000000");
        ((TextView) form(page, 0, "et_pwd_sj")).setText("secret9");
        form(page, 0, "btn_phone_reg").performClick();
        // A wrong code gives the "wrong code" toast; sending the real code afterwards registers
        // the account.
        waitForToast("验证码错误");

        ((TextView) form(page, 0, "et_pwd_code_phone")).setText(code);
        form(page, 0, "btn_phone_reg").performClick();
        waitForToast("注册成功");
        Host.waitForScripts(0);
        // The phone number logs in with the password chosen at registration.
        assertTrue(host.server.checkPassword(PHONE, "secret9"));
    }

    @Test
    public void codeButtonCountsDownSixtySeconds() {
        UserActicity page = registerPage();
        requestCode(page, PHONE);
        TextView codeView = form(page, 0, "tv_btn_code");
        // The countdown starts at 60s. After 30 seconds it shows 30s and stays disabled, and after
        // 61 seconds in all the label and the button return.
        assertEquals("60s", codeView.getText().toString());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("30s", codeView.getText().toString());
        assertFalse(codeView.isEnabled());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("获取验证码", codeView.getText().toString());
        assertTrue(codeView.isEnabled());
    }

    @Test
    public void phoneWithAccountsOffersThemAndAChoiceLogsIn() {
        UserActicity page = registerPage();
        tick(page);
        ((TextView) form(page, 0, "et_pwd_code_phone")).setText(requestCode(page, "13800000001"));
        ((TextView) form(page, 0, "et_pwd_sj")).setText("other");
        form(page, 0, "btn_phone_reg").performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof OptionDialog;
            }
        });
        OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
        // The account options are the fourth child of the dialog's root layout.
        ViewGroup options = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3);
        assertEquals("alice", ((TextView) options.getChildAt(0)).getText().toString());
        options.getChildAt(0).performClick();
        Host.waitForScripts(0);
        assertTrue(Host.scripts().get(0).contains("'10001'"));
        // Choosing alice logs in as alice without setting her password to "other".
        assertFalse(host.server.checkPassword("13800000001", "other"));
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheConfiguredPages() {
        UserActicity page = registerPage();
        // Each pair: the link's view id, then the page file the link should load.
        String[][] links = {{"tvBtn_agreement", "agreement.html"}, {"tvBtn_pricy", "privacy.html"}};
        for (String[] link : links) {
            Host.click(page, link[0]);
            ProtocolDialog dialog = (ProtocolDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // The WebView is the second child of the dialog layout and loads the server's base URL
            // followed by the file name.
            assertEquals(host.server.url() + link[1], shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl());
            // Closing the dialog makes the next link's dialog the latest one.
            dialog.dismiss();
        }
    }

    @Test
    public void findPasswordResetsThroughThePhoneCodeAndLogsInWithTheNewPassword() {
        UserActicity page = host.openLoginPage();
        Host.click(page, "tvBtnFindPwd");
        Fragment findPwd = page.getFragmentManager().findFragmentById(android.R.id.content);
        // The form's children are read by position: 0 phone, 1 code, 2 get-code button, 3 new
        // password, 4 submit.
        final ViewGroup form = (ViewGroup) findPwd.getView();
        ((TextView) form.getChildAt(0)).setText("13800000001");
        form.getChildAt(2).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the server has recorded a code for the phone.
                return host.server.codeSentTo("13800000001") != null;
            }
        });
        ((TextView) form.getChildAt(1)).setText(host.server.codeSentTo("13800000001"));
        ((TextView) form.getChildAt(3)).setText("newpass1");
        form.getChildAt(4).performClick();
        Host.waitForScripts(0);
        assertTrue(Host.scripts().get(0).contains("'10001'"));
        // The reset both logs in as alice (10001) and changes her password to newpass1.
        assertTrue(host.server.checkPassword("alice", "newpass1"));
    }
}
