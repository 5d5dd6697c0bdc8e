/*
 * Tests the app's start, with a fresh AppHarness for each test. A first launch goes through the
 * guide to login, a correct password reaches Home with the account's six devices, and a wrong
 * password stays on login. A token saved in preferences skips login, either from the launcher or
 * from the guide's last page. signIn and homeDevices are static so that the other tests in this
 * package can reuse them to reach Home, and both block on harness.until, failing there if the app
 * never reaches that state.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mimevel.AppHarness;
import com.mimevel.R;
import com.mimevel.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's start: launcher, guide, sign-in and the four tabs of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** From the launcher through the guide to the login screen, then signs in. */
    public static MainActivity signIn(AppHarness harness, String password) {
        harness.launch();
        harness.until(GuideActivity.class).findViewById(R.id.guide_skip).performClick();
        LoginActivity login = harness.until(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText(AppHarness.PHONE);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_goLogin).performClick();
        // Only the harness's own password leads to Home. Any other password returns null at once,
        // and the caller then waits for the failure itself.
        return password.equals(AppHarness.PASSWORD) ? harness.until(MainActivity.class) : null;
    }

    /** The rows of Home's device list once they have loaded. */
    public static BaseQuickAdapter<?, ?> homeDevices(AppHarness harness, MainActivity main, int count) {
        RecyclerView list = main.findViewById(R.id.mainFragment_recyclerview);
        // The wait compares the exact row count, so it also waits out the refresh after a device
        // is added, which takes the count from 6 to 7.
        harness.until(count + " device rows", () -> list.getAdapter() != null
                && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count);
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() {
        harness.launch();
        GuideActivity guide = harness.until(GuideActivity.class);
        // Reaching the guide has already stored isFirstOpen as false. It is read with true as the
        // default, so a missing key would fail the check.
        assertFalse((boolean) SPUtils.get(harness.app, "isFirstOpen", true, ""));
        guide.findViewById(R.id.guide_skip).performClick();
        harness.until(LoginActivity.class);
    }

    @Test
    public void signingInReachesHomeWithTheDevicesOfTheAccount() {
        MainActivity main = signIn(harness, AppHarness.PASSWORD);
        homeDevices(harness, main, 6);
        assertEquals(AppHarness.PHONE, SPUtils.get(harness.app, "phone", "", ""));
        assertTrue(AppHarness.visibleText(main).contains("Bedroom heater"));
    }

    @Test
    public void aWrongPasswordStaysOnLoginWithItsMessage() {
        signIn(harness, "wrong-pass");
        harness.until("the failure toast", () -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(harness.current() instanceof LoginActivity);
        // An empty token shows that the failed login stored none.
        assertEquals("", SPUtils.get(harness.app, "token", "", ""));
    }

    @Test
    public void aSavedTokenGoesStraightToHome() {
        // The token is set both on the server's account and in preferences, and isFirstOpen is
        // false, so the launch skips the guide.
        harness.rest.account(AppHarness.PHONE).token = "saved-token";
        SPUtils.put(harness.app, "isFirstOpen", false, "");
        SPUtils.put(harness.app, "phone", AppHarness.PHONE, "");
        SPUtils.put(harness.app, "token", "saved-token", "");
        SPUtils.put(harness.app, "password", harness.rest.account(AppHarness.PHONE).password, "");
        harness.launch();
        MainActivity main = harness.until(MainActivity.class);
        // Home opened this way carries a deviceData extra.
        assertTrue(main.getIntent().hasExtra("deviceData"));
    }

    @Test
    public void theGuidesLastPageEntersHomeWithASavedLogin() {
        // isFirstOpen is not set here, so the guide still shows despite the saved login.
        harness.rest.account(AppHarness.PHONE).token = "saved-token";
        SPUtils.put(harness.app, "phone", AppHarness.PHONE, "");
        SPUtils.put(harness.app, "token", "saved-token", "");
        SPUtils.put(harness.app, "password", harness.rest.account(AppHarness.PHONE).password, "");
        harness.launch();
        GuideActivity guide = harness.until(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(3, false);
        harness.run(200);
        guide.findViewById(R.id.guideView4_goApp).performClick();
        homeDevices(harness, harness.until(MainActivity.class), 6);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theFourTabsSwitch() {
        MainActivity main = signIn(harness, AppHarness.PASSWORD);
        TabLayout tabs = main.findViewById(R.id.main_tabLayout);
        String[] tags = {"MainFragment", "SceneFragment", "GroupFragment", "MineFragment"};
        // Visits tabs 1, 2 and 3 and then goes back to 0, so Home is checked again after being
        // hidden.
        for (int tab : new int[] {1, 2, 3, 0}) {
            tabs.getTabAt(tab).select();
            harness.run(200);
            for (int other = 0; other < 4; other++) {
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[other]);
                // Only the selected tab's fragment may be visible, and a fragment that was never
                // added counts as not visible.
                assertEquals(tags[other], other == tab, fragment != null && fragment.isVisible());
            }
        }
    }
}
