package simulator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's REST backend, a server that commands the gateways and devices and is not
 * rebuilt: it runs on this machine and keeps accounts, tokens and each account's devices in
 * memory. A request body is {"data": "<AES text>"}; the AES is the Node.js form the app's
 * AESForNodejs writes (AES-128-ECB, PKCS#7, key = MD5 of the key text, Base64). The key is the
 * account's (the password hash the app signs in with) or, before sign-in, one of the keys the
 * app uses while signed out; the answer is JSON encrypted with the same key. Codes: 200 success,
 * 400 failure, 401 token rejected, and the specific codes the screens check.
 *
 * <p>Every endpoint of the app's RequestApi is answered from the state held here and the request.
 * This file holds the request pipeline (JSON and multipart bodies, the file downloads under
 * {@code /files/}), the accounts with their sign-in, SMS codes, WeChat binding, password, phone,
 * avatar, feedback and app version, and the hooks a test seeds or reads state with.
 * {@link DeviceEndpoints} answers the devices, gateways, heater, curtain, switch and lock
 * commands, operate log and heater history; {@link HomeEndpoints} the groups, scenes, shares and
 * messages. Codes used besides 200/400/401: 20001 bad phone number, 20003 account exists, 20004
 * WeChat bind refused, 20005 no such account, 20007 partly shared already, 21001 device or gateway
 * already added, 21002 it belongs to another account, 21003 no gateways, 21005 name taken, 22001
 * device offline, 22002 no such device, 22003 someone else's device.
 */
public class RestServer {
    /** One endpoint: answers the decrypted {@code data} object of a request. */
    public interface Endpoint {
        JsonObject answer(Request request);
    }

    /** A decrypted request. */
    public static class Request {
        public final String path;
        public final JsonObject data;
        public final Account account;
        public final Map<String, List<String>> headers;
        /** The file of a multipart request, or null. */
        final Upload upload;

        Request(String path, JsonObject data, Account account, Map<String, List<String>> headers) {
            this(path, data, account, headers, null);
        }

        Request(String path, JsonObject data, Account account, Map<String, List<String>> headers, Upload upload) {
            this.path = path;
            this.data = data;
            this.account = account;
            this.headers = headers;
            this.upload = upload;
        }

        public String string(String name) {
            return str(data, name);
        }

        public int integer(String name, int fallback) {
            return RestServer.integer(data, name, fallback);
        }

        public float number(String name, float fallback) {
            return RestServer.number(data, name, fallback);
        }

        public JsonObject object(String name) {
            return RestServer.object(data, name);
        }

        public JsonArray array(String name) {
            return RestServer.array(data, name);
        }
    }

    /** An account with its devices, by the lists device/get answers, and the rest of its state. */
    public static class Account {
        /** The phone number, which is also the user_id; it changes with login_after/reset_phone. */
        public String phone;
        public String password;
        public String token;
        public String userName = "";
        public String headImgUrl = "";
        public String openId = "";
        public final Map<String, JsonArray> devices = new LinkedHashMap<>();
        /** light/gate/get entries: device_id, gate_ip, tag, location, device_type, user_id, is_online. */
        public final List<JsonObject> gateways = new ArrayList<>();
        /** group_id, group_name, group_devices (comma-joined ids), group_sort. */
        public final List<JsonObject> groups = new ArrayList<>();
        /** The four recommended scenes and the account's own: scene_id, scene_no, scene_name, scene_content. */
        public final List<JsonObject> sysScenes = new ArrayList<>();
        public final List<JsonObject> customScenes = new ArrayList<>();
        /** message_id, message_type (0 system, 1 device), is_read, message_title/subtitle/content, time. */
        public final List<JsonObject> messages = new ArrayList<>();

        Account(String phone, String password) {
            this.phone = phone;
            this.password = password;
            for (String list : DeviceEndpoints.LISTS) {
                devices.put(list, new JsonArray());
            }
        }
    }

    /** A device an owner shares with another account; it shows in the target's device/get. */
    static final class Share {
        final Account owner;
        final Account target;
        final String deviceId;

        Share(Account owner, Account target, String deviceId) {
            this.owner = owner;
            this.target = target;
            this.deviceId = deviceId;
        }
    }

    /** An endpoint's refusal with a specific code, answered as {code, msg}. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The file part of a multipart request. */
    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static final String[] SYSTEM_SCENES = {"Home", "Away", "Sleep", "Wake up"};

    private final HttpServer server;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Share> shares = new ArrayList<>();
    private final Set<String> keys = new LinkedHashSet<>();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "rest-server-timer");
        thread.setDaemon(true);
        return thread;
    });
    private final DeviceEndpoints devices;
    private final HomeEndpoints home;
    private JsonObject version;
    private long nextId = 1;
    /** How long one minute of a scene's delay step lasts here. */
    long sceneMinuteMillis = 60_000;

    /**
     * The AES keys the app's code sets before sign-in: at start (WelcomeActivity), after a
     * rejected token (BaseActivity, BaseFragment), after a password change (ModifyPwdActivity)
     * and after a phone change (ModifyPhoneActivity).
     */
    private static final List<String> SIGNED_OUT_KEYS = List.of("YOUR_DEFAULT_PASSWORD",
            "YOUR_UNREGISTERED_PASSWORD", "04ef6277801629ca", "DEFAULT_PASSWORD_PLACEHOLDER");

    /** @param baseUrl where the app reaches the server (its rest.baseUrl setting): host and port to listen on */
    public RestServer(String baseUrl) throws IOException {
        java.net.URI uri = java.net.URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/app/", this::serve);
        server.createContext("/files/", this::serveFile);
        keys.addAll(SIGNED_OUT_KEYS);
        signInEndpoints();
        profileEndpoints();
        devices = new DeviceEndpoints(this, endpoints);
        home = new HomeEndpoints(this, devices, endpoints);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        timer.shutdownNow();
    }

    // ---------------------------------------------------------------- accounts and test hooks

    /** An account whose password is {@code password} as typed; the app sends MD5(password)[8..24]. */
    public synchronized Account addAccount(String phone, String password) {
        return createAccount(phone, md5(password).substring(8, 24));
    }

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    /**
     * Adds a device to one of the account's lists (thermostats, curtains, switch_channel, lock).
     * A device without is_online is online; is_share is "false".
     */
    public synchronized JsonObject addDevice(String phone, String list, JsonObject device) {
        device.addProperty("user_id", phone);
        if (!device.has("is_online")) {
            device.addProperty("is_online", true);
        }
        if (!device.has("is_share")) {
            device.addProperty("is_share", "false");
        }
        accounts.get(phone).devices.get(list).add(device);
        return device;
    }

    /** A gateway of the account, online, as light/gate/add makes it. */
    public synchronized JsonObject addGateway(String phone, String gatewayId, String ip, String tag) {
        return devices.addGateway(accounts.get(phone), gatewayId, ip, tag, "");
    }

    public synchronized void setGatewayOnline(String gatewayId, boolean online) {
        devices.setGatewayOnline(gatewayId, online);
    }

    /** Sets is_online of a device in every account that holds it. */
    public synchronized void setDeviceOnline(String deviceId, boolean online) {
        devices.setDeviceOnline(deviceId, online);
    }

    /** The PIN device/lock/open accepts (sent by the app as "666666" + PIN). */
    public synchronized void setLockPin(String lockId, String pin) {
        devices.setLockPin(lockId, pin);
    }

    /** The room temperature a heater measures. */
    public synchronized void setRoomTemperature(String heaterId, float celsius) {
        devices.setRoomTemperature(heaterId, celsius);
    }

    /** What device/thermostat/get answers for the heater now. */
    public synchronized JsonObject heaterDetail(String heaterId) {
        return devices.heaterDetail(heaterId);
    }

    /** The heater's plan of day 1 (Monday) .. 7 as schema/get answers it: hour1..4, minute1..4, temperature1..4. */
    public synchronized JsonObject heaterPlan(String heaterId, int day) {
        return devices.heaterPlan(heaterId, day);
    }

    /** The curtain's position now, 0 (closed) .. 100 (open). */
    public synchronized int curtainStatus(String curtainId) {
        return devices.curtainStatus(curtainId);
    }

    public synchronized void addHeaterHistory(String heaterId, long millis, float temperature, float target, float power, float kwh) {
        devices.addHistory(heaterId, millis, temperature, target, power, kwh);
    }

    /** The device's operate log, oldest first: device_id, device_name, content, phone, millis. */
    public synchronized List<JsonObject> operateLog(String deviceId) {
        return devices.log(deviceId);
    }

    /** An operate-log entry of the device, made by the account at the time given; add them oldest first. */
    public synchronized void addOperateLog(String phone, String deviceId, long millis, String content) {
        devices.log(accounts.get(phone), devices.anywhere(deviceId).device, content, millis);
    }

    /** A group of the account; answers its group_id. */
    public synchronized String addGroup(String phone, String name, String... deviceIds) {
        return home.addGroup(accounts.get(phone), name, String.join(",", deviceIds), 0);
    }

    /** A custom scene of the account with scene_content actions; answers its scene_id. */
    public synchronized String addScene(String phone, String name, JsonArray content) {
        return home.addScene(accounts.get(phone), name, content);
    }

    /** Shares one of the owner's devices with the target account. */
    public synchronized void share(String ownerPhone, String targetPhone, String deviceId) {
        shares.add(new Share(accounts.get(ownerPhone), accounts.get(targetPhone), deviceId));
    }

    /** A message (type 0 system, 1 device), unread; answers its message_id. */
    public synchronized String addMessage(String phone, int type, String title, String subtitle, String content) {
        return home.addMessage(accounts.get(phone), type, title, subtitle, content);
    }

    /** The version is_new_version answers; its version_url serves {@code apk} from this server. */
    public synchronized void setVersion(int versionId, String versionCode, String info, byte[] apk) {
        String path = "/files/app/mimevel-" + versionId + ".apk";
        files.put(path, apk.clone());
        version = new JsonObject();
        version.addProperty("version_id", versionId);
        version.addProperty("version_code", versionCode);
        version.addProperty("version_infor", info);
        version.addProperty("version_url", baseUrl() + path);
    }

    /** The last SMS code send_code made for the phone, or null. */
    public synchronized String lastCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The feedback sent so far: user_id, feedback_phone, content, time. */
    public synchronized List<JsonObject> feedback() {
        List<JsonObject> copy = new ArrayList<>();
        feedback.forEach(f -> copy.add(f.deepCopy()));
        return copy;
    }

    /** The bytes this server serves at the URL (an avatar or an app package), or null. */
    public synchronized byte[] file(String url) {
        String path = url.startsWith(baseUrl()) ? url.substring(baseUrl().length()) : url;
        byte[] bytes = files.get(path);
        return bytes == null ? null : bytes.clone();
    }

    /** http://127.0.0.1:port, the start of the URLs this server hands out. */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** How many milliseconds a one-minute delay step of a scene lasts (60000 unless set). */
    public synchronized void setSceneMinuteMillis(long millis) {
        sceneMinuteMillis = millis;
    }

    Account createAccount(String phone, String passwordHash) {
        Account account = new Account(phone, passwordHash);
        for (int i = 0; i < SYSTEM_SCENES.length; i++) {
            JsonObject scene = new JsonObject();
            scene.addProperty("scene_id", nextId());
            scene.addProperty("scene_no", String.valueOf(i + 1));
            scene.addProperty("scene_name", SYSTEM_SCENES[i]);
            scene.add("scene_content", new JsonArray());
            account.sysScenes.add(scene);
        }
        accounts.put(phone, account);
        keys.add(passwordHash);
        return account;
    }

    String nextId() {
        return String.valueOf(nextId++);
    }

    /** Runs {@code task} under this server's lock after {@code millis}. */
    void later(long millis, Runnable task) {
        timer.schedule(() -> {
            synchronized (RestServer.this) {
                task.run();
            }
        }, Math.max(0, millis), TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- sign-in, codes, WeChat

    private void signInEndpoints() {
        endpoints.put("login_before/login", this::login);
        endpoints.put("login_before/register", this::register);
        endpoints.put("login_before/forget", this::forget);
        endpoints.put("login_before/send_code", this::sendCode);
        endpoints.put("login_after/send_code", this::sendCode);
        endpoints.put("login_before/verification_code", this::checkCode);
        endpoints.put("login_after/verification_code", this::checkCode);
        endpoints.put("login_before/is_weixin", this::isWeixin);
        endpoints.put("login_before/login_weixin", this::loginWeixin);
        endpoints.put("login_before/bind_weixin", this::bindWeixin);
    }

    private JsonObject login(Request request) {
        Account account = accounts.get(request.string("phone"));
        if (account == null || !account.password.equals(request.string("password"))) {
            return code(400, "login failed");
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject answer = code(200, "success");
        answer.addProperty("user_id", account.phone);
        answer.addProperty("token", account.token);
        return answer;
    }

    /** {phone, password, verification, open_id}: a new account, after the SMS code. */
    private JsonObject register(Request request) {
        String phone = request.string("phone");
        String password = request.string("password");
        if (blank(phone) || blank(password)) {
            return code(400, "phone and password are required");
        }
        if (accounts.containsKey(phone)) {
            return code(20003, "account exists");
        }
        if (!codeMatches(phone, request.string("verification"))) {
            return code(400, "wrong verification code");
        }
        smsCodes.remove(phone);
        Account account = createAccount(phone, password);
        String openId = request.string("open_id");
        if (!blank(openId) && byOpenId(openId) == null) {
            account.openId = openId;
        }
        return code(200, "registered");
    }

    /** {phone, password, verification}: a new password for a signed-out account. */
    private JsonObject forget(Request request) {
        Account account = accounts.get(request.string("phone"));
        if (account == null) {
            return code(20005, "no such account");
        }
        if (blank(request.string("password"))) {
            return code(400, "password is required");
        }
        if (!codeMatches(account.phone, request.string("verification"))) {
            return code(400, "wrong verification code");
        }
        smsCodes.remove(account.phone);
        setPassword(account, request.string("password"));
        return code(200, "password changed");
    }

    /** {international_code, phone}: a new six-digit code for the phone (read with lastCode). */
    private JsonObject sendCode(Request request) {
        String phone = request.string("phone");
        if (phone == null || !phone.matches("\\d{5,15}")) {
            return code(20001, "invalid phone number");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return code(200, "code sent");
    }

    /** {phone, code}: 200 when it is the last code sent to the phone. */
    private JsonObject checkCode(Request request) {
        return codeMatches(request.string("phone"), request.string("code"))
                ? code(200, "code correct") : code(400, "wrong verification code");
    }

    private boolean codeMatches(String phone, String code) {
        String sent = phone == null ? null : smsCodes.get(phone);
        return sent != null && sent.equals(code);
    }

    /** {open_id}: 200 when an account is bound to it, 400 when not. */
    private JsonObject isWeixin(Request request) {
        String openId = request.string("open_id");
        return !blank(openId) && byOpenId(openId) != null ? code(200, "bound") : code(400, "not bound");
    }

    /** {open_id}: signs the bound account in; answers user_id, password (the key), token, phone. */
    private JsonObject loginWeixin(Request request) {
        String openId = request.string("open_id");
        Account account = blank(openId) ? null : byOpenId(openId);
        if (account == null) {
            return code(400, "WeChat account not bound");
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject answer = code(200, "success");
        answer.addProperty("user_id", account.phone);
        answer.addProperty("password", account.password);
        answer.addProperty("token", account.token);
        answer.addProperty("phone", account.phone);
        return answer;
    }

    /** {open_id, phone, password, user_name, head_img_url}: binds WeChat to an existing account. */
    private JsonObject bindWeixin(Request request) {
        String openId = request.string("open_id");
        if (blank(openId) || blank(request.string("phone"))) {
            return code(400, "open_id and phone are required");
        }
        Account account = accounts.get(request.string("phone"));
        if (account == null) {
            return code(20005, "no such account");
        }
        if (!account.password.equals(request.string("password"))) {
            return code(20004, "wrong password");
        }
        Account holder = byOpenId(openId);
        if (holder != null && holder != account) {
            return code(20004, "this WeChat account is bound to another account");
        }
        if (!blank(account.openId) && !account.openId.equals(openId)) {
            return code(20004, "this account is bound to another WeChat account");
        }
        account.openId = openId;
        if (blank(account.userName) && !blank(request.string("user_name"))) {
            account.userName = request.string("user_name");
        }
        if (blank(account.headImgUrl) && !blank(request.string("head_img_url"))) {
            account.headImgUrl = request.string("head_img_url");
        }
        return code(200, "bound");
    }

    private Account byOpenId(String openId) {
        for (Account account : accounts.values()) {
            if (openId.equals(account.openId)) {
                return account;
            }
        }
        return null;
    }

    /** The new key joins the known ones and the old stays, so requests made with it still decrypt. */
    private void setPassword(Account account, String passwordHash) {
        account.password = passwordHash;
        account.token = null;
        keys.add(passwordHash);
    }

    // ---------------------------------------------------------------- profile, feedback, version

    private void profileEndpoints() {
        endpoints.put("login_after/reset_pwd", this::resetPassword);
        endpoints.put("login_after/reset_phone", this::resetPhone);
        endpoints.put("login_after/userinfo", r -> ok(profile(r.account)));
        endpoints.put("login_after/reset_head_img", this::uploadHead);
        endpoints.put("login_after/feedback", this::sendFeedback);
        endpoints.put("login_after/is_new_version", this::newVersion);
    }

    /** {user_id, password}: the signed-in account's new password; its token ends. */
    private JsonObject resetPassword(Request request) {
        if (blank(request.string("password"))) {
            return code(400, "password is required");
        }
        setPassword(request.account, request.string("password"));
        return code(200, "password changed");
    }

    /** {phone, new_phone, verification}: moves the account to a new phone (user_id); its token ends. */
    private JsonObject resetPhone(Request request) {
        String newPhone = request.string("new_phone");
        if (blank(newPhone)) {
            return code(400, "new_phone is required");
        }
        if (accounts.containsKey(newPhone)) {
            return code(20003, "phone already has an account");
        }
        if (!codeMatches(newPhone, request.string("verification"))) {
            return code(400, "wrong verification code");
        }
        smsCodes.remove(newPhone);
        Account account = request.account;
        accounts.remove(account.phone);
        account.phone = newPhone;
        accounts.put(newPhone, account);
        account.devices.values().forEach(list -> list.forEach(d -> d.getAsJsonObject().addProperty("user_id", newPhone)));
        account.gateways.forEach(g -> g.addProperty("user_id", newPhone));
        account.token = null;
        return code(200, "phone changed");
    }

    private static JsonObject profile(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", account.phone);
        data.addProperty("phone", account.phone);
        data.addProperty("user_name", account.userName);
        data.addProperty("head_img_url", account.headImgUrl);
        data.addProperty("open_id", account.openId);
        return data;
    }

    /** Multipart part "filename", header user_id = AES(phone): stores the avatar, answers its URL. */
    private JsonObject uploadHead(Request request) {
        if (request.upload == null || request.upload.bytes.length == 0) {
            return code(400, "no file");
        }
        if (!request.account.phone.equals(request.string("user_id"))) {
            return code(400, "user_id does not match the token");
        }
        String name = request.upload.name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/files/avatar/" + request.account.phone + "/" + nextId() + "-" + name;
        files.put(path, request.upload.bytes);
        request.account.headImgUrl = baseUrl() + path;
        JsonObject answer = code(200, "uploaded");
        answer.add("data", new JsonPrimitive(request.account.headImgUrl));
        return answer;
    }

    /** {user_id, feedback_phone, content}: kept, read with feedback(). */
    private JsonObject sendFeedback(Request request) {
        if (blank(request.string("content"))) {
            return code(400, "content is required");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", request.account.phone);
        entry.addProperty("feedback_phone", request.string("feedback_phone"));
        entry.addProperty("content", request.string("content"));
        entry.addProperty("time", gmt(System.currentTimeMillis()));
        feedback.add(entry);
        return code(200, "thanks");
    }

    /** {user_id, device_type}: the version set with setVersion, 400 while there is none. */
    private JsonObject newVersion(Request request) {
        return version == null ? code(400, "no version") : ok(version.deepCopy());
    }

    // ---------------------------------------------------------------- answers and JSON helpers

    public static JsonObject code(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject answer = code(200, "success");
        answer.add("data", data);
        return answer;
    }

    static Refused refused(int code, String msg) {
        return new Refused(code, msg);
    }

    static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    static String str(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static int integer(JsonObject object, String name, int fallback) {
        try {
            String text = str(object, name);
            return text == null ? fallback : (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static float number(JsonObject object, String name, float fallback) {
        try {
            String text = str(object, name);
            return text == null ? fallback : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A boolean field, also when sent as the text "true" / "false". */
    static boolean flag(JsonObject object, String name, boolean fallback) {
        String text = str(object, name);
        return text == null ? fallback : Boolean.parseBoolean(text);
    }

    static JsonObject object(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray array(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** The servers' time text: GMT "yyyy-MM-dd HH:mm:ss". */
    static String gmt(long millis) {
        return gmtFormat().format(millis);
    }

    static long parseGmt(String text, long fallback) {
        try {
            return text == null ? fallback : gmtFormat().parse(text.trim().replace('T', ' ')).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static SimpleDateFormat gmtFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    // ---------------------------------------------------------------- request pipeline

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/app/".length());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.startsWith("multipart/form-data");
        String key = null;
        JsonObject data = null;
        Upload upload = null;
        synchronized (this) {
            if (multipart) {
                // The key is the one that turns header user_id back into an account's phone.
                String user = exchange.getRequestHeaders().getFirst("user_id");
                for (String candidate : keys) {
                    try {
                        String phone = decrypt(user, candidate);
                        if (accounts.containsKey(phone)) {
                            key = candidate;
                            data = new JsonObject();
                            data.addProperty("user_id", phone);
                            upload = multipartFile(contentType, body);
                            break;
                        }
                    } catch (RuntimeException wrongKey) {
                        // next key
                    }
                }
            } else {
                try {
                    String text = new JsonParser().parse(new String(body, StandardCharsets.UTF_8))
                            .getAsJsonObject().get("data").getAsString();
                    for (String candidate : keys) {
                        try {
                            data = new JsonParser().parse(decrypt(text, candidate)).getAsJsonObject().getAsJsonObject("data");
                            key = candidate;
                            break;
                        } catch (RuntimeException wrongKey) {
                            // next key
                        }
                    }
                } catch (RuntimeException notJson) {
                    // no key
                }
            }
        }
        if (key == null) {
            reply(exchange, 400, "bad request");
            return;
        }
        JsonObject answer;
        synchronized (this) {
            Endpoint endpoint = endpoints.get(path);
            Account account = null;
            String token = exchange.getRequestHeaders().getFirst("token");
            for (Account a : accounts.values()) {
                if (a.token != null && a.token.equals(token)) {
                    account = a;
                }
            }
            if (endpoint == null) {
                answer = code(400, "no such endpoint");
            } else if (account == null && !path.startsWith("login_before/")) {
                answer = code(401, "token rejected");
            } else {
                try {
                    answer = endpoint.answer(new Request(path, data == null ? new JsonObject() : data, account,
                            exchange.getRequestHeaders(), upload));
                } catch (Refused refused) {
                    answer = code(refused.code, refused.getMessage());
                }
            }
        }
        reply(exchange, 200, encrypt(answer.toString(), key));
    }

    /** GET /files/...: the bytes of an uploaded avatar or of the app package setVersion gave. */
    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(exchange.getRequestURI().getPath());
        }
        if (bytes == null) {
            reply(exchange, 404, "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first part of a multipart/form-data body that carries a file, or null. */
    private static Upload multipartFile(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundary.find()) {
            return null;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int contentStart = indexOf(body, headerEnd, start);
            int next = contentStart < 0 ? -1 : indexOf(body, delimiter, contentStart);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                return new Upload(name.group(1), Arrays.copyOfRange(body, contentStart + 4, next - 2));
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, "AES"));
        return cipher;
    }

    public static String encrypt(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
