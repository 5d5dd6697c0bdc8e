package simulator;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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

        Request(String path, JsonObject data, Account account, Map<String, List<String>> headers) {
            this.path = path;
            this.data = data;
            this.account = account;
            this.headers = headers;
        }

        public String string(String name) {
            JsonElement e = data.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** An account with its devices, by the lists device/get answers. */
    public static class Account {
        public final String phone;
        public String password;
        public String token;
        public final Map<String, JsonArray> devices = new LinkedHashMap<>();

        Account(String phone, String password) {
            this.phone = phone;
            this.password = password;
            for (String list : new String[] {"thermostats", "curtains", "switch_channel", "lock"}) {
                devices.put(list, new JsonArray());
            }
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Set<String> keys = new LinkedHashSet<>();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    /** @param signedOutKeys the AES keys the app uses before sign-in */
    public RestServer(int port, String... signedOutKeys) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", this::serve);
        keys.addAll(List.of(signedOutKeys));
        endpoints.put("login_before/login", this::login);
        endpoints.put("login_after/device/get", r -> ok(deviceLists(r.account)));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** An account whose password is {@code password} as typed; the app sends MD5(password)[8..24]. */
    public synchronized Account addAccount(String phone, String password) {
        Account account = new Account(phone, md5(password).substring(8, 24));
        accounts.put(phone, account);
        keys.add(account.password);
        return account;
    }

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    /** Adds a device to one of the account's lists (thermostats, curtains, switch_channel, lock). */
    public synchronized JsonObject addDevice(String phone, String list, JsonObject device) {
        device.addProperty("user_id", phone);
        accounts.get(phone).devices.get(list).add(device);
        return device;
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

    private JsonObject deviceLists(Account account) {
        JsonObject devices = new JsonObject();
        account.devices.forEach(devices::add);
        JsonObject data = new JsonObject();
        data.add("devices", devices);
        return data;
    }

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

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/app/".length());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String key = null;
        JsonObject data = null;
        synchronized (this) {
            try {
                String text = new JsonParser().parse(body).getAsJsonObject().get("data").getAsString();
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
                answer = endpoint.answer(new Request(path, data == null ? new JsonObject() : data, account,
                        exchange.getRequestHeaders()));
            }
        }
        reply(exchange, 200, encrypt(answer.toString(), key));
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
