/*
 * Starts the app from the package manager's launcher intent and advances the main looper 2 s, so
 * the welcome activity starts the main activity and finishes. MainActivity is then built from that
 * captured intent, and the test checks both tab titles, the devices fragment and the two
 * singletons. Two back presses follow. The first keeps the activity open. The second clears both
 * singletons and, on the next idle, calls System.exit(0). exitStatusOfNextIdle traps that exit
 * with a temporary security manager, so the JVM running the tests survives.
 */
package com.zh.bt.scale.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.view.View;

import com.zh.bt.scale.R;
import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.application.ScaleApplication;
import com.zh.bt.scale.collect.CollectFragment;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.main.MainActivity;
import com.zh.bt.scale.servies.DevicesConnectUtls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a device does: the launcher intent, the welcome screen for 2 s, then the main
 * screen with its two tabs. Run alone as the start command: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void launcherShowsMainScreenAndBackTwiceLeaves() throws Exception {
        // Robolectric builds the application class named in the manifest, so this checks that the
        // manifest names ScaleApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ScaleApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zh.bt.scale");
        // The launcher class is read from the intent rather than written here, so the test follows
        // whatever the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();

        // Advances Robolectric's clock by 2 s and runs the delayed posts that are due by then,
        // which include the welcome screen's start of MainActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Robolectric only records the started intent, so the activity is built here from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        assertEquals(0, tabHost.getCurrentTab());
        String devices = main.getString(R.string.main_bottom_dev);
        String statistics = main.getString(R.string.main_bottom_statistics);
        for (String title : new String[]{devices, statistics}) {
            ArrayList<View> shown = new ArrayList<>();
            // Each tab title must appear as the text of at least one view inside the tab host.
            tabHost.findViewsWithText(shown, title, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(!shown.isEmpty());
        }
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(devices) instanceof CollectFragment);
        assertTrue(OrmliteDatabaseHandler.getInstance() != null);
        assertTrue(DevicesConnectUtls.getInstance() != null);
        System.out.println("Main screen: tabs " + devices + " | " + statistics + ", " + devices + " selected");

        // Nothing is idled after the second press before the singleton checks. The singletons are
        // cleared within onKeyDown, while the exit is posted and only runs in
        // exitStatusOfNextIdle.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(DevicesConnectUtls.getInstance() == null);
        assertTrue(OrmliteDatabaseHandler.getInstance() == null);
        assertEquals(Integer.valueOf(0), exitStatusOfNextIdle());
        assertTrue(main.isFinishing());
    }

    /** Idles the main looper and returns the status that System.exit was called with, or null. */
    @SuppressWarnings("removal")
    private static Integer exitStatusOfNextIdle() {
        // A one-element array lets the anonymous manager hand the exit code back.
        final Integer[] status = new Integer[1];
        SecurityManager previous = System.getSecurityManager();
        // On Java 18 and later, System.setSecurityManager throws UnsupportedOperationException
        // unless the JVM runs with -Djava.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other check, so the looper's work and the later restore are not
            // refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit from ending the JVM. The exception unwinds out of
                // idleMainLooper and is caught below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            ShadowLooper.idleMainLooper();
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            // Restored in finally, so a different failure during the idle still leaves the
            // previous manager in place.
            System.setSecurityManager(previous);
        }
        // Gives null when no exit happened during this idle.
        return status[0];
    }
}
