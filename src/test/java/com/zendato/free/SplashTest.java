/*
 * Checks where the launcher activity, run through Host, routes and what ConfigUtils reports
 * afterwards. Each test begins with Host.setUp, which starts the shared server and calls its
 * reset. A test may then change one value of server.config or make the config unavailable,
 * launches, and asserts the class of the activity started next. A flag put on the server reaches
 * the app only through the splash's fetch, so it must be set before routeFromLauncher.
 */
package com.zendato.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zendato.free.activities.FreeSoundActivity;
import com.zendato.free.activities.MainActivity;
import com.zendato.free.start.Host;
import com.zendato.free.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash fetches the config and routes to the sound browser or the music app.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Advances the main looper's clock 1200 ms after launch so that tasks the splash posts with a
     * delay up to that long actually run. Host.next then waits in wall time, up to 20 s, for the
     * activity the splash starts.
     */
    private Class<?> routeFromLauncher() {
        Activity splash = Host.launch();
        Host.idleFor(1200);
        return Host.next(splash).getClass();
    }

    @Test
    public void freshInstallRoutesByTheFetchedConfig() {
        assertEquals(MainActivity.class, routeFromLauncher());
        assertNotNull(ConfigUtils.getSavedConfig(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void soundFlagOpensTheSoundBrowser() {
        Host.server.config.put("isSound", true);
        assertEquals(FreeSoundActivity.class, routeFromLauncher());
    }

    @Test
    public void delayedAdUserOpensTheSoundBrowser() {
        Host.server.config.put("isRahim", true);
        assertEquals(FreeSoundActivity.class, routeFromLauncher());
        assertTrue(ConfigUtils.isDelayedAdUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void failedFetchSavesNothingAndRoutesByTheDefaults() {
        Host.server.setConfigAvailable(false);
        assertEquals(MainActivity.class, routeFromLauncher());
        assertNull(ConfigUtils.getSavedConfig(RuntimeEnvironment.getApplication()));
        assertNull(ConfigUtils.getRestriction(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void savedConfigOpensTheSoundBrowserAtOnce() {
        // The first launch is here only for what it leaves behind. The second launch gets just the
        // idle inside Host.launch and no idleFor, so isFinishing being true shows the splash chose
        // its route during start-up.
        routeFromLauncher();
        Activity splash = Host.launch();
        assertTrue(splash.isFinishing());
        assertEquals(FreeSoundActivity.class, Host.next(splash).getClass());
    }

    @Test
    public void switchedOffApiIsARestriction() {
        Host.server.config.put("isApiActive", false);
        routeFromLauncher();
        assertNotNull(ConfigUtils.getRestriction(RuntimeEnvironment.getApplication()));
    }
}
