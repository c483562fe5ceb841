package com.evnevia.dordavex;

import com.galneza.component.UserActicity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the game under Robolectric with the stand-in server; the game's JS logs in
 * with a demo account, and what opens is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        final Host host = Host.start();
        System.out.println("server:    " + host.server.url());
        System.out.println("started:   " + host.game.getClass().getName());
        host.server.addAccount("demo", "demo123", null, false);
        System.out.println("JS calls:  dordavexLogin('" + Host.LOGIN_JSON + "')");
        UserActicity page = host.openLoginPage();
        System.out.println();
        System.out.println("opened:    login page (" + page.getClass().getName() + ")");
        System.out.println("typed:     demo / demo123, login tapped");
        Host.login(page, "demo", "demo123");
        // Count 0 works because Host's constructor clears the script list, so this waits for the
        // first script sent to the JS.
        Host.waitForScripts(0);
        System.out.println();
        System.out.println("page open: " + !page.isFinishing());
        for (String script : Host.scripts()) {
            System.out.println("JS gets:   " + script);
        }
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("popup:     " + dialog.getClass().getSimpleName());
        }
        host.stop();
    }
}
