package com.mimevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.thread.FindGatewayThread;
import com.elrorio.smarthome.utils.Constants;
import com.google.gson.JsonObject;
import com.mimevel.frame.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import simulator.GatewaySimulator;
import simulator.RestServer;

/**
 * Runs the app under Robolectric the way its host would: the REST stand-in and the gateway
 * simulator on this machine, the services and activities the app starts created as it starts
 * them, and the main looper run in real time so network answers and timers arrive. When the screen
 * in front finishes, the one below it comes back and gets the results of the screens it started
 * for one.
 */
public class AppHarness {
    /**
     * PHONE and PASSWORD are the account added below. Tests sign in with them and compare the
     * server records against them.
     */
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "secret1";
    /**
     * GATEWAY_ID begins the light and lock device ids and is the gate_id they carry, which ties
     * them to the gateway record added below.
     */
    public static final String GATEWAY_ID = "123456789ABCDEF0";

    public final RestServer rest;
    public final GatewaySimulator gateway;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in start order. When the front screen ends, the newest one here that is not finishing
     * comes back to the front.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /** Each screen started for a result, with the screen that asked for it. */
    private final Map<Activity, Activity> askedBy = new LinkedHashMap<>();
    /**
     * Null until the first start.
     */
    private Activity current;

    public AppHarness() throws Exception {
        // a fresh process has a fresh default EventBus; screens of an earlier test must not get events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so no instance is passed. The next EventBus.getDefault() then
        // builds a new bus.
        bus.set(null, null);
        // nor a gateway address or link left by an earlier run
        MyService.gatewayIP = null;
        MyService.sSocket = null;
        MyService.isCloseSocket = true;
        MyService.allDevice.clear();
        // The base URL comes from the rest.baseUrl system property of the test run.
        rest = new RestServer(System.getProperty("rest.baseUrl"));
        rest.addAccount(PHONE, PASSWORD);
        rest.addDevice(PHONE, "thermostats", device("A0B1C2D3E4F5", "heater", "Bedroom heater"));
        rest.addDevice(PHONE, "curtains", device("C0FFEE000001", "cloth_curtain", "Living room curtain"));
        // These are three channels of device 1, with ids GATEWAY_ID-1-0 to GATEWAY_ID-1-2. Their
        // names and order must match gateway.addDevice below.
        for (int channel = 0; channel < 3; channel++) {
            JsonObject light = device(GATEWAY_ID + "-1-" + channel, "light_switch_channel", new String[] {"Hall", "Porch", "Stairs"}[channel]);
            light.addProperty("gate_id", GATEWAY_ID);
            light.addProperty("device_index", 1);
            light.addProperty("switch_index", channel);
            light.addProperty("switch_type", "9");
            rest.addDevice(PHONE, "switch_channel", light);
        }
        JsonObject lock = device(GATEWAY_ID + "-2", "lock", "Front door");
        lock.addProperty("gate_id", GATEWAY_ID);
        lock.addProperty("device_index", 2);
        rest.addDevice(PHONE, "lock", lock);
        // This is the same PIN the simulator's lock is given below.
        rest.setLockPin(GATEWAY_ID + "-2", "1234");
        rest.addGateway(PHONE, GATEWAY_ID, Constants.BROADCAST_ADDRESS, "Living room");
        rest.addGroup(PHONE, "Bedroom", "A0B1C2D3E4F5");
        // The simulator sits at the address that the gateway record above gives.
        gateway = new GatewaySimulator(Constants.BROADCAST_ADDRESS, "888888", "Living room",
                new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0});
        gateway.addDevice(0x09, "Hall", "Porch", "Stairs");
        gateway.addLock(0x87, "Front door", "1234");
        rest.start();
        gateway.start();
    }

    private static JsonObject device(String id, String type, String tag) {
        JsonObject device = new JsonObject();
        device.addProperty("device_id", id);
        device.addProperty("device_type", type);
        device.addProperty("tag", tag);
        device.addProperty("is_online", true);
        device.addProperty("is_share", "false");
        return device;
    }

    /** Starts the app from its launcher. */
    public Activity launch() {
        return start(new Intent(app, WelcomeActivity.class));
    }

    public Activity current() {
        return current;
    }

    /** Runs the app for {@code millis} of real time. */
    public void run(long millis) {
        // This is a do-while, so at least one step runs even when millis is 0 or less.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until {@code done} holds; fails after 20 s. */
    public void until(String what, BooleanSupplier done) {
        // The condition is checked before each step, so a condition that already holds returns at
        // once. The 20000 ms is real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + current);
            }
            step();
        }
    }

    /** Runs the app until an activity of {@code type} is in front, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> type) {
        // The cast holds because the wait ends only once current is an instance of type.
        until(type.getSimpleName(), () -> type.isInstance(current));
        return (T) current;
    }

    private void step() {
        // Each step moves the looper clock 50 ms but sleeps only 15 ms of real time, so posted
        // delays can fire ahead of wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent service;
        // Every queued service is started, but at most one activity starts per step. Later
        // activities wait for the next step.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            Activity caller = current;
            Activity started = start(next);
            // start() returns the caller for an intent it does not start, and for a singleTask
            // screen that is the caller itself. Neither case is recorded as asked.
            if (caller != null && started != caller && startedForResult(caller, next)) {
                askedBy.put(started, caller);
            }
        }
        backToFront();
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether {@code caller} started the intent with startActivityForResult (a request code of 0 or more). */
    private static boolean startedForResult(Activity caller, Intent intent) {
        // Entries ahead of the matching one are dropped from the caller's queue. Plain
        // startActivity goes through startActivityForResult with -1, hence the check for 0 or
        // more.
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(caller).getNextStartedActivityForResult();
        } while (asked != null && asked.intent != intent);
        return asked != null && asked.requestCode >= 0;
    }

    /**
     * As Android does when the screen in front finishes: unless it started another one, the newest
     * screen still open comes to the front, and gets the result code and data of each finished
     * screen it started for a result.
     */
    private void backToFront() {
        // A pending start goes first, so a screen that finished after starting another does not
        // uncover the one below.
        if (shadowOf(app).peekNextStartedActivity() != null) {
            return;
        }
        // Walks from the newest screen down while the front one is finishing. If every screen is
        // finishing, current stays on the finished one.
        for (int i = controllers.size() - 1; i >= 0 && current != null && current.isFinishing(); i--) {
            if (!controllers.get(i).get().isFinishing()) {
                current = controllers.get(i).get();
            }
        }
        // Results go out in the order the screens were started. An entry whose asker is not in
        // front waits. Each entry is removed once delivered, so a result arrives only once.
        for (Iterator<Map.Entry<Activity, Activity>> it = askedBy.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Activity, Activity> asked = it.next();
            Activity screen = asked.getKey();
            if (screen.isFinishing() && asked.getValue() == current) {
                it.remove();
                shadowOf(current).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
    }

    /**
     * Starts the activity an intent names; a singleTask activity already running gets the intent
     * through onNewIntent. Intents for other apps (pickers, permission prompts) are left to the
     * test.
     */
    private Activity start(Intent intent) {
        // With no component there is nothing to start, so current is returned, and step() treats
        // that as not started.
        if (intent.getComponent() == null) {
            return current;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A screen missing from the manifest throws NameNotFoundException here.
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<?> running : controllers) {
                    if (running.get().getClass() == type && !running.get().isFinishing()) {
                        running.newIntent(intent);
                        // The list changes inside the loop, but the return follows at once, so the
                        // iteration never goes on.
                        controllers.remove(running); // back in front
                        controllers.add(running);
                        current = running.get();
                        return current;
                    }
                }
            }
            // setup() takes the new screen through create, start and resume, and makes it visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            current = controller.get();
            return current;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            // There is one instance per service class. Starting a service that is already running
            // does not reach onStartCommand again.
            for (Service running : services) {
                if (running.getClass().getName().equals(name)) {
                    return;
                }
            }
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            services.add(service);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the app's screens, its gateway threads and the stand-ins. */
    public void stop() throws InterruptedException {
        // Screens end newest first. Services are not destroyed; only MyService's threads are
        // ended.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished on its own
            }
        }
        for (Service service : services) {
            if (service instanceof MyService) {
                stopGatewayThreads((MyService) service);
            }
        }
        rest.stop();
        gateway.stop();
    }

    /** Exits the gateway service as the app does, and ends its looper threads, which exit() leaves running. */
    public static void stopGatewayThreads(MyService service) throws InterruptedException {
        // The handles are read before exit(), so the loopers can still be reached whatever exit()
        // does to these fields.
        Thread receiver = service.receiveThread;
        Looper send = service.sendThread.stHandler.getLooper();
        Looper find;
        try {
            // findThread is private, hence the reflection.
            Field findThread = MyService.class.getDeclaredField("findThread");
            findThread.setAccessible(true);
            find = ((FindGatewayThread) findThread.get(service)).findThreadHandler.getLooper();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service.exit();
        send.quit();
        find.quit();
        if (receiver != null) {
            // Waits at most 20 s. A receiver still running after that is left as is, with no
            // error.
            receiver.join(20000);
        }
    }

    /** The texts a person sees on the activity's screen, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view skips its whole subtree, even children that are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so typed text counts too. Texts come out depth-first, in layout
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the activity's window at 720x1280 into a PNG (needs native graphics). */
    public static void picture(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The window is laid out at a fixed 720x1280 so that it fills the bitmap exactly.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file's path must name a parent directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
