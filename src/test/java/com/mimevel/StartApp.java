/*
 * Drives one pass through the app as a person would, from launch through the guide and login to
 * each of the main screen's four tabs, using AppHarness to run the main looper and wait for each
 * activity. Each step's screen goes to show, which prints its visible text and writes a PNG named
 * after the step. The harness is stopped in a finally block, so a failed wait still releases it.
 */
package com.mimevel;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.mimevel.frame.GuideActivity;
import com.mimevel.frame.LoginActivity;
import com.mimevel.frame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app from its launcher against the stand-ins, signs in,
 * and shows Home and the other three tabs, printing each screen's text and writing a PNG of it
 * under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness();
        try {
            // launch returns the first activity the app opens, and it is pictured before the
            // harness waits for the guide.
            show("welcome", harness.launch());
            harness.until(GuideActivity.class);
            show("guide", harness.current());
            harness.current().findViewById(R.id.guide_skip).performClick();
            LoginActivity login = harness.until(LoginActivity.class);
            ((EditText) login.findViewById(R.id.login_phone)).setText(AppHarness.PHONE);
            ((EditText) login.findViewById(R.id.login_password)).setText(AppHarness.PASSWORD);
            show("login", login);
            login.findViewById(R.id.login_goLogin).performClick();
            MainActivity main = harness.until(MainActivity.class);
            // Runs the app a while so Home's data can load before the first tab is pictured.
            harness.run(3000);
            TabLayout tabs = main.findViewById(R.id.main_tabLayout);
            String[] names = {"home", "scenes", "groups", "mine"};
            // The bound of 4 matches the length of names, and tab index and name pair up by
            // position, so tab 0 is saved as home.png.
            for (int tab = 0; tab < 4; tab++) {
                tabs.getTabAt(tab).select();
                harness.run(1500);
                show(names[tab], main);
            }
        } finally {
            harness.stop();
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println(AppHarness.visibleText(activity));
        // The path is relative to the working directory, so the pictures land under target/screens
        // of wherever the test is run.
        AppHarness.picture(activity, new File("target/screens/" + name + ".png"));
    }
}
