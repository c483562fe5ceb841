package com.evnevia.dordavex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galneza.controller.SjyxSDK;

import org.cocos2dx.javascript.DordavexUNativeAssist;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J1: the game's activity is the bridge's, and a logout reaches the game's JS. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startRegistersTheGameActivityAndTheLogoutListener() {
        assertSame(host.game, DordavexUNativeAssist.getInstance().getAppActivity());
        SjyxSDK.getInstance().send(3, null);
        ShadowLooper.idleMainLooper();
        assertTrue(Host.scripts().contains("javascript:U49AndroidAPI.u49AndroidRelogin()"));
    }
}
