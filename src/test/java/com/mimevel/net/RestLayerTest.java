package com.mimevel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.mimevel.BaseApplication;
import com.mimevel.apiInfo.DeviceGetInfo;
import com.mimevel.apiInfo.LoginInfo;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.Login;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.AESForNodejs;
import com.mimevel.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import simulator.RestServer;

/** RequestApi as RetrofitManager builds it, with AES bodies, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestLayerTest {
    /**
     * The password the application holds before anyone signs in; the AES test also uses it as the
     * key for a server-style reply.
     */
    private static final String SIGNED_OUT_KEY = "YOUR_DEFAULT_PASSWORD";
    private RestServer server;
    private BaseApplication app;
    private RequestApi api;

    @Before
    public void setUp() throws Exception {
        server = new RestServer(System.getProperty("rest.baseUrl"));
        server.addAccount("13800000000", "secret1");
        JsonObject heater = new JsonObject();
        heater.addProperty("device_id", "A0B1C2D3E4F5");
        heater.addProperty("device_type", "heater");
        heater.addProperty("tag", "Bedroom heater");
        // The heater is filed under "thermostats", so the device test reads it from
        // getThermostats(), and the curtain list stays empty.
        server.addDevice("13800000000", "thermostats", heater);
        server.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.setPassword(SIGNED_OUT_KEY);
        api = RetrofitManager.Companion.getInstance().createRequest(RequestApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Login login(String password) {
        LoginInfo info = new LoginInfo();
        LoginInfo.DataBean data = new LoginInfo.DataBean();
        data.setPhone("13800000000");
        data.setPassword(password);
        info.setData(data);
        return api.login("YOUR_DEFAULT_TOKEN", "en", info).blockingFirst();
    }

    private DeviceGet devices(String token) {
        DeviceGetInfo info = new DeviceGetInfo();
        DeviceGetInfo.DataBean data = new DeviceGetInfo.DataBean();
        data.setUser_id("13800000000");
        info.setData(data);
        return api.getDevices(token, info).blockingFirst();
    }

    @Test
    public void signsInAndGetsTheDeviceListWithTheToken() {
        String password = CommonUtil.getMd5Value("secret1").substring(8, 24);
        Login login = login(password);
        assertEquals(200, login.getCode());
        assertEquals("13800000000", login.getUser_id());
        assertFalse(login.getToken().isEmpty());

        // Sign-in ran while the application still held SIGNED_OUT_KEY. Only now is the hashed
        // password stored, before the call that carries the token.
        app.setPassword(password);
        DeviceGet devices = devices(login.getToken());
        assertEquals(200, devices.getCode());
        assertEquals("Bedroom heater", devices.getData().getDevices().getThermostats().get(0).getTag());
        assertEquals(0, devices.getData().getDevices().getCurtains().size());
    }

    @Test
    public void aWrongPasswordIsAnswered400() {
        // Sixteen characters, the same length as a real hashed password, but not the one for
        // "secret1".
        assertEquals(400, login("0000000000000000").getCode());
    }

    @Test
    public void aRejectedTokenIsAnswered401() {
        assertEquals(401, devices("not-a-token").getCode());
    }

    @Test
    public void aesBodiesMatchWhatNodeJsWrites() throws Exception {
        // made with Node.js: createCipheriv('aes-128-ecb', md5(key), null), Base64
        String json = "{\"data\":{\"phone\":\"13800000000\",\"password\":\"49e6a85884a37d91\"}}";
        // Made with AES-128-ECB (no IV), so encrypting the same JSON with the same key must give
        // exactly this Base64 text.
        String node = "AKyGnvjgpHlx4EaG9oPe/vgD2fzPV5C8E9Ce60UTQceKD7jkzVgXEOqVqRnQHg1ae1wRUaMLD6difnwFAJhauw==";
        assertEquals(node, AESForNodejs.encrypt(json, "49e6a85884a37d91"));
        assertEquals("{\"code\":200,\"msg\":\"成功\"}",
                AESForNodejs.decrypt("dpyzSzlLMBH4IGZN1S0tkPZyypGjZ5NM8aXpUgNEhhI=", SIGNED_OUT_KEY));
    }
}
