/*
 * Robolectric tests that drive the account screens through AppHarness against a RestServer
 * (harness.rest). Each test checks both what the app shows (toasts, which activity is in front,
 * which ones are finishing) and what the server or stored preferences hold afterwards: password
 * hash, phone, openId, avatar bytes and the push-bound account. Small helpers chain the common
 * routes: launcher to login, sign-in to the Mine tab or Personal info, the area-code picker, and
 * signing in again after being sent back to login. tearDown clears the global hooks a test may set
 * (the Rx computation scheduler, the UMShareAPI test profile and the PictureSelector result), so
 * stubs from one test never reach the next.
 */
package com.mimevel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.luck.picture.lib.PictureSelector;
import com.mimevel.AppHarness;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.utils.SPUtils;
import com.mimevel.wxapi.WXEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import simulator.RestServer;

/** Account jobs: register, forgotten and changed password, new phone, avatar, WeChat, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Not registered on the server at start, so registering with it succeeds; the phone-change
     * test also moves the account to it.
     */
    private static final String NEW_PHONE = "13900000001";
    /**
     * Registered only by the phone-change test, as the number that is already taken.
     */
    private static final String OTHER = "13900000002";
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        // A fresh harness, with its own app and server state, for every test.
        harness = new AppHarness();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(null);
        UMShareAPI.setTestProfile(null);
        PictureSelector.setNextResult(null);
        harness.stop();
    }

    /** From the launcher through the guide to the login screen. */
    private LoginActivity toLogin() {
        // Launches and skips the guide, so every route here starts on a freshly shown login
        // screen.
        harness.launch();
        harness.until(GuideActivity.class).findViewById(R.id.guide_skip).performClick();
        return harness.until(LoginActivity.class);
    }

    /** Signs in and opens Mine → Personal info. */
    private PersonalInfoActivity personalInfo() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        mine(main).findViewById(R.id.mine_personalInfo).performClick();
        return harness.until(PersonalInfoActivity.class);
    }

    private MainActivity mine(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tabLayout)).getTabAt(3).select();
        harness.run(200);
        return main;
    }

    /** The signed-out state the screens leave: no phone, password or token kept. */
    private void signedOut() {
        // Signing out, changing the password or phone, and a rejected token must each remove all
        // three stored keys.
        for (String key : new String[] {"phone", "password", "token"}) {
            assertFalse(key, SPUtils.contains(harness.app, key));
        }
    }

    private void toast(String text) {
        // Waits until the latest toast has this text. An earlier toast with the same text still
        // matches, which is why some tests reset ShadowToast before waiting.
        harness.until("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the whole window at 720×1280, so the index bar has a height and the
     * country list has child rows to search.
     */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    /** Picks a country on the area-code screen by its index letter, and runs the app until the caller is back in front. */
    private void pickArea(Activity caller, int regionId, String letter, String country) {
        caller.findViewById(regionId).performClick();
        AreaCodeActivity area = harness.until(AreaCodeActivity.class);
        layout(area);
        View bar = area.findViewById(R.id.areaCode_bar);
        // Aims at the middle of the letter's slot among the 27 slots (A to Z and #). For "S", at
        // index 18 on a bar 1000 px tall, y = 18.5 × 1000 / 27 ≈ 685.
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        long now = SystemClock.uptimeMillis();
        // The down event alone must already show the letter in the overlay; the up event then ends
        // the touch.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(letter, text(area, R.id.areaCode_toast));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // A second layout after the jump, so the rows now scrolled into view exist as children.
        layout(area);
        RecyclerView list = area.findViewById(R.id.areaCode_cuntry);
        View row = null;
        // Only rows currently on screen are searched, which is why the index jump comes first; if
        // the name appears twice, the last match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (country.equals(((TextView) child.findViewById(R.id.itemArea_title)).getText().toString())) {
                row = child;
            }
        }
        assertNotNull(country + " shown after " + letter, row);
        row.performClick();
        // Tapping a row finishes the picker immediately, and the helper waits until the calling
        // screen is in front again.
        assertTrue(area.isFinishing());
        harness.until("the caller in front", () -> harness.current() == caller);
    }

    @Test
    public void registersWithAnSmsCodeAndLandsOnHome() {
        toLogin().findViewById(R.id.login_goRegister).performClick();
        RegisterActivity register = harness.until(RegisterActivity.class);
        TestScheduler clock = new TestScheduler(); // the countdown's interval runs on this clock
        // Set before the code button is pressed, so the countdown's interval subscribes on the
        // test clock and not on a real thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        pickArea(register, R.id.register_region, "S", "Singapore");
        assertEquals("Singapore(+65)", text(register, R.id.register_region));

        type(register, R.id.register_phone, NEW_PHONE);
        register.findViewById(R.id.register_getCode).performClick();
        harness.until("the code sent", () -> harness.rest.lastCode(NEW_PHONE) != null);
        // triggerActions runs the tick due at time zero; the loop keeps firing it until the label
        // reads 60 s.
        harness.until("the countdown", () -> { clock.triggerActions(); return text(register, R.id.register_getCode).equals("Resend in 60s"); });
        // After 59 more seconds the label shows 1 s, and one more second restores "Get code", so
        // the countdown runs 60 ticks in all.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        harness.until("one second left", () -> text(register, R.id.register_getCode).equals("Resend in 1s"));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        harness.until("the button back", () -> text(register, R.id.register_getCode).equals("Get code"));
        // Restored as soon as the countdown is checked, so the rest of the test runs on the normal
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(null);

        type(register, R.id.register_checkCode, harness.rest.lastCode(NEW_PHONE));
        type(register, R.id.register_password, "newpass1");
        register.findViewById(R.id.register_goRegister).performClick();
        MainActivity main = harness.until(MainActivity.class);
        AppStartTest.homeDevices(harness, main, 0);
        // The server stores characters 8 to 23 of the password's 32-character MD5 hex, the middle
        // 16; all the password checks in this class compare against that form.
        assertEquals(RestServer.md5("newpass1").substring(8, 24), harness.rest.account(NEW_PHONE).password);
        assertEquals(NEW_PHONE, SPUtils.get(harness.app, "phone", "", ""));
    }

    @Test
    public void registrationRefusesAWrongCodeAndAnExistingAccount() {
        toLogin().findViewById(R.id.login_goRegister).performClick();
        RegisterActivity register = harness.until(RegisterActivity.class);
        type(register, R.id.register_phone, AppHarness.PHONE);
        register.findViewById(R.id.register_getCode).performClick();
        harness.until("the code sent", () -> harness.rest.lastCode(AppHarness.PHONE) != null);
        String code = harness.rest.lastCode(AppHarness.PHONE);
        // Chooses a six-digit code that is sure to differ from the one sent.
        type(register, R.id.register_checkCode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.register_password, "newpass1");
        register.findViewById(R.id.register_goRegister).performClick();
        toast("Wrong verification code");

        type(register, R.id.register_checkCode, code);
        register.findViewById(R.id.register_goRegister).performClick();
        // With the right code the only remaining failure is the existing account, and the screen
        // stays open while the stored password is left as it was.
        toast("This account already exists");
        assertFalse(register.isFinishing());
        assertEquals(RestServer.md5(AppHarness.PASSWORD).substring(8, 24), harness.rest.account(AppHarness.PHONE).password);
    }

    @Test
    public void resetsAForgottenPasswordAndSignsInWithTheNewOne() {
        // The login screen is kept because the forgot-password screen finishes back onto it.
        LoginActivity login = toLogin();
        login.findViewById(R.id.login_forgetPwd).performClick();
        ForgotPwdActivity forgot = harness.until(ForgotPwdActivity.class);
        type(forgot, R.id.forgetPwd_phone, AppHarness.PHONE);
        forgot.findViewById(R.id.forgetPwd_getCode).performClick();
        harness.until("the code sent", () -> harness.rest.lastCode(AppHarness.PHONE) != null);
        type(forgot, R.id.forgetPwd_checkCode, harness.rest.lastCode(AppHarness.PHONE));
        type(forgot, R.id.forgetPwd_password, "newpass2");
        forgot.findViewById(R.id.forgetPwd_go).performClick();
        toast("Password changed");
        assertTrue(forgot.isFinishing());

        type(login, R.id.login_phone, AppHarness.PHONE);
        type(login, R.id.login_password, "newpass2");
        login.findViewById(R.id.login_goLogin).performClick();
        // Passes 6 for the seeded account, where the new account in the registration test passes
        // 0.
        AppStartTest.homeDevices(harness, harness.until(MainActivity.class), 6);
    }

    @Test
    public void changesThePasswordAndIsSentBackToLogin() {
        PushServiceFactory.getCloudPushService().bindAccount(AppHarness.PHONE, null); // as the app binds it at start
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        mine(main).findViewById(R.id.mine_personalInfo).performClick();
        harness.until(PersonalInfoActivity.class).findViewById(R.id.personalInfo_modifyPwd).performClick();
        ModifyPwdActivity modify = harness.until(ModifyPwdActivity.class);
        assertEquals(AppHarness.PHONE, text(modify, R.id.modifyPwd_phone));
        type(modify, R.id.modifyPwd_pwd, "wrongpass");
        type(modify, R.id.modifyPwd_newPwd, "newpass3");
        type(modify, R.id.modifyPwd_againPwd, "newpass3");
        modify.findViewById(R.id.modifyPwd_goModify).performClick();
        toast("The current password is wrong");
        // A refusal leaves the server's hash unchanged; the same check follows the mismatch case.
        assertEquals(RestServer.md5(AppHarness.PASSWORD).substring(8, 24), harness.rest.account(AppHarness.PHONE).password);

        type(modify, R.id.modifyPwd_pwd, AppHarness.PASSWORD);
        // Only the confirmation field changes, so the current password is right and the mismatch
        // is the sole error.
        type(modify, R.id.modifyPwd_againPwd, "newpass4");
        modify.findViewById(R.id.modifyPwd_goModify).performClick();
        toast("The two passwords do not match");
        assertEquals(RestServer.md5(AppHarness.PASSWORD).substring(8, 24), harness.rest.account(AppHarness.PHONE).password);

        type(modify, R.id.modifyPwd_againPwd, "newpass3");
        modify.findViewById(R.id.modifyPwd_goModify).performClick();
        // A successful change finishes both the editor and Home, lands on login with the stored
        // credentials gone, and unbinds the push account.
        harness.until(LoginActivity.class);
        toast("Password changed");
        assertEquals(RestServer.md5("newpass3").substring(8, 24), harness.rest.account(AppHarness.PHONE).password);
        assertTrue(modify.isFinishing());
        assertTrue(main.isFinishing());
        signedOut();
        assertEquals(null, PushServiceFactory.getBoundAccount());
        // Proves the new password works end to end.
        signInAgain(AppHarness.PHONE, "newpass3");
    }

    /** Signs in on the login screen the app went back to, and reaches Home. */
    private void signInAgain(String phone, String password) {
        LoginActivity login = (LoginActivity) harness.current();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_goLogin).performClick();
        AppStartTest.homeDevices(harness, harness.until(MainActivity.class), 6);
    }

    @Test
    public void changesThePhoneNumberButNotToATakenOne() {
        // Registers OTHER so the first replacement attempt hits a number that already belongs to
        // someone.
        harness.rest.addAccount(OTHER, "secret2");
        PersonalInfoActivity info = personalInfo();
        info.findViewById(R.id.personalInfo_modifyPhoneNum).performClick();
        ModifyPhoneActivity modify = harness.until(ModifyPhoneActivity.class);
        assertEquals(AppHarness.PHONE, text(modify, R.id.modifyPhone_phone));
        type(modify, R.id.modifyPhone_newPhone, OTHER);
        modify.findViewById(R.id.modifyPhone_getCode).performClick();
        toast("Verification code sent");
        type(modify, R.id.modifyPhone_checkCode, harness.rest.lastCode(OTHER));
        modify.findViewById(R.id.modifyPhone_goReplace).performClick();
        toast("This phone number is already registered");
        assertFalse(modify.isFinishing());

        // the code button waits out its 60 s countdown
        shadowOf(modify.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Clears the earlier "Verification code sent" toast, so the next wait only matches the
        // toast from the new request.
        ShadowToast.reset();
        type(modify, R.id.modifyPhone_newPhone, NEW_PHONE);
        modify.findViewById(R.id.modifyPhone_getCode).performClick();
        toast("Verification code sent");
        type(modify, R.id.modifyPhone_checkCode, harness.rest.lastCode(NEW_PHONE));
        modify.findViewById(R.id.modifyPhone_goReplace).performClick();
        harness.until(LoginActivity.class);
        toast("Phone number changed");
        assertNotNull(harness.rest.account(NEW_PHONE));
        // The account moves: the new number exists on the server and the old one no longer does.
        assertEquals(null, harness.rest.account(AppHarness.PHONE));
        assertTrue(info.isFinishing());
        signedOut();
        // The old password still works under the new number.
        signInAgain(NEW_PHONE, AppHarness.PASSWORD);
    }

    @Test
    public void uploadsAPickedAvatarAndShowsIt() throws Exception {
        // A real 8×8 PNG file, so the upload can be compared byte for byte with what the server
        // stored.
        File picked = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
        byte[] png = Files.readAllBytes(picked.toPath());
        // The next picker call returns this path without any picker UI being shown.
        PictureSelector.setNextResult(picked.getPath());
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        mine(main).findViewById(R.id.mine_personalInfo).performClick();
        PersonalInfoActivity info = harness.until(PersonalInfoActivity.class);
        ImageView icon = info.findViewById(R.id.personalInfo_myIcon);
        info.findViewById(R.id.personalInfo_headIcon).performClick();
        toast("Picture uploaded");
        String url = harness.rest.account(AppHarness.PHONE).headImgUrl;
        // The stored URL ends with the picked file's name, and the server's copy has the same
        // bytes.
        assertTrue(url, url.endsWith(picked.getName()));
        assertTrue(Arrays.equals(png, harness.rest.file(url)));
        harness.until("the avatar shown", () -> icon.getDrawable() != null);

        // Back on Home, which is still on the Mine tab, reopening Personal info must carry the new
        // URL in the "iconUrl" extra and show the image again.
        info.findViewById(R.id.mainToolbar_back).performClick();
        harness.until("Home in front", () -> harness.current() == main);
        main.findViewById(R.id.mine_personalInfo).performClick();
        PersonalInfoActivity again = harness.until(PersonalInfoActivity.class);
        assertEquals(url, again.getIntent().getStringExtra("iconUrl"));
        ImageView shown = again.findViewById(R.id.personalInfo_myIcon);
        harness.until("the avatar shown again", () -> shown.getDrawable() != null);
    }

    @Test
    public void signsInWithABoundWeChatAccount() throws Exception {
        // Resolves the .wxapi.WXEntryActivity component under the app's package, which must map to
        // the WXEntryActivity class.
        ActivityInfo entry = harness.app.getPackageManager().getActivityInfo(
                new ComponentName(harness.app, harness.app.getPackageName() + ".wxapi.WXEntryActivity"), 0);
        assertEquals(WXEntryActivity.class.getName(), entry.name);
        // The seeded account already holds the openid the profile reports, so the WeChat login
        // goes straight to Home.
        harness.rest.account(AppHarness.PHONE).openId = "wx-open-1";
        UMShareAPI.setTestProfile(Map.of("openid", "wx-open-1", "name", "Wei", "iconurl", "http://127.0.0.1/wei.png"));
        toLogin().findViewById(R.id.login_weixin).performClick();
        MainActivity main = harness.until(MainActivity.class);
        toast("Logged in with WeChat");
        AppStartTest.homeDevices(harness, main, 6);
        assertEquals(AppHarness.PHONE, SPUtils.get(harness.app, "phone", "", ""));
    }

    @Test
    public void bindsANewWeChatAccountToAPhoneAccount() {
        // An openid no account holds, so the app asks for a phone to bind it to.
        UMShareAPI.setTestProfile(Map.of("openid", "wx-open-2", "name", "Wei", "iconurl", "http://127.0.0.1/wei.png"));
        toLogin().findViewById(R.id.login_weixin).performClick();
        BindWeixinActivity bind = harness.until(BindWeixinActivity.class);
        type(bind, R.id.bindWeiXin_phone, AppHarness.PHONE);
        bind.findViewById(R.id.bindWeiXin_getCode).performClick();
        harness.until("the code sent", () -> harness.rest.lastCode(AppHarness.PHONE) != null);
        type(bind, R.id.bindWeiXin_checkCode, harness.rest.lastCode(AppHarness.PHONE));
        type(bind, R.id.bindWeiXin_password, AppHarness.PASSWORD);
        bind.findViewById(R.id.bindWeiXin_goBind).performClick();
        MainActivity main = harness.until(MainActivity.class);
        AppStartTest.homeDevices(harness, main, 6);
        // Binding stores the profile's openid and its name on the phone account.
        assertEquals("wx-open-2", harness.rest.account(AppHarness.PHONE).openId);
        assertEquals("Wei", harness.rest.account(AppHarness.PHONE).userName);
    }

    @Test
    public void signsOutFromMine() {
        PushServiceFactory.getCloudPushService().bindAccount(AppHarness.PHONE, null); // as the app binds it at start
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        mine(main).findViewById(R.id.mine_signOut).performClick();
        LoginActivity login = harness.until(LoginActivity.class);
        // Sign-out opens login with the "exitlogin" extra, finishes Home, clears the stored keys
        // and unbinds push.
        assertEquals("exitlogin", login.getIntent().getStringExtra("info"));
        assertTrue(main.isFinishing());
        signedOut();
        assertEquals(null, PushServiceFactory.getBoundAccount());

        type(login, R.id.login_phone, AppHarness.PHONE);
        type(login, R.id.login_password, AppHarness.PASSWORD);
        login.findViewById(R.id.login_goLogin).performClick();
        AppStartTest.homeDevices(harness, harness.until(MainActivity.class), 6);
    }

    @Test
    public void aRejectedTokenSendsHomeAndOtherScreensBackToLogin() {
        MainActivity main = AppStartTest.signIn(harness, AppHarness.PASSWORD);
        AppStartTest.homeDevices(harness, main, 6);
        // Changing the server's token makes the next request from the app be refused; the
        // pull-to-refresh is that request.
        harness.rest.account(AppHarness.PHONE).token = "ended";
        ((SmartRefreshLayout) main.findViewById(R.id.mainFragment_smartRefresh)).autoRefresh();
        LoginActivity login = harness.until(LoginActivity.class);
        toast("Please log in again");
        assertTrue(main.isFinishing());
        signedOut();
        // After the refusal the app's token goes back to this literal.
        assertEquals("YOUR_UNREGISTERED_TOKEN", ((BaseApplication) harness.app).getToken());

        type(login, R.id.login_phone, AppHarness.PHONE);
        type(login, R.id.login_password, AppHarness.PASSWORD);
        login.findViewById(R.id.login_goLogin).performClick();
        main = harness.until(MainActivity.class);
        mine(main);
        harness.run(1000); // Mine's profile request answered while the token holds
        harness.rest.account(AppHarness.PHONE).token = "ended";
        // Clears the first "Please log in again" toast so the second refusal has to raise its own.
        ShadowToast.reset();
        main.findViewById(R.id.mine_myDevice).performClick();
        MyDeviceActivity devices = harness.until(MyDeviceActivity.class);
        // The refusal comes from the My Device screen's own request, and that screen finishes as
        // well.
        harness.until(LoginActivity.class);
        toast("Please log in again");
        assertTrue(devices.isFinishing());
        signedOut();
    }
}
