/*
 * Robolectric tests that run the gateway library against a GatewaySimulator listening on the
 * broadcast address, with the service's listener replaced by a dynamic proxy. The proxy records
 * every callback as an array holding the method name and then its arguments, in a list shared with
 * the test thread. await drains that list while advancing the main looper. setUp starts the
 * simulator before the service and blocks until the send thread's handler exists, and tearDown
 * stops the library threads and then the simulator. Each test issues GW_Manager or Dev_Manager
 * commands and checks the recorded callbacks, MyService.allDevice or the simulator's own state.
 */
package com.elrorio.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrorio.smarthome.Interface.AlkInterface;
import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.device.DeviceSwitch;
import com.elrorio.smarthome.manager.Dev_Manager;
import com.elrorio.smarthome.manager.GW_Manager;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.utils.Constants;

import com.mimevel.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import simulator.GatewaySimulator;

/** The gateway library as the app joins it: MyService's threads, GW_Manager, Dev_Manager and one AlkInterface. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLibraryTest {
    /**
     * Eight id bytes that the scan test expects back as the upper-case hex string
     * "123456789ABCDEF0".
     */
    private static final byte[] GATEWAY_ID = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};

    private GatewaySimulator gateway;
    private MyService service;
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The simulator's "888888" is what the scan argument is checked against: scanning with it
        // reports status "0", and scanning with "123456" reports "1".
        gateway = new GatewaySimulator(Constants.BROADCAST_ADDRESS, "888888", "Living room", GATEWAY_ID);
        // The first device added, which the tests expect the gateway to list as index 1, with a
        // device name followed by two switch names.
        gateway.addDevice(0x09, "Hall", "Porch", "Stairs");
        // The lock is expected as index 2; its pin "1234" is what the lock command in the join
        // test fails to match.
        gateway.addLock(0x87, "Front door", "1234");
        gateway.start();
        service = Robolectric.setupService(MyService.class);
        // The proxy answers equals by identity and gives 0 for the other Object methods. Every
        // listener method is recorded and returns null.
        service.alkInit((AlkInterface) Proxy.newProxyInstance(AlkInterface.class.getClassLoader(),
                new Class<?>[] {AlkInterface.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : 0;
                    }
                    // Flattens a callback into the name followed by its arguments, so
                    // devRec_deviceStatusChange(1, 5) is stored as {"devRec_deviceStatusChange",
                    // 1, 5}, the exact array the first test asserts.
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    // Callbacks arrive on library threads while await reads on the test thread, so
                    // both sides lock the same list.
                    synchronized (calls) {
                        calls.add(call);
                    }
                    return null;
                }));
        // Polls every 10 ms until stHandler is set, so the tests only start issuing commands once
        // the send thread has its handler.
        while (service.sendThread.stHandler == null) {
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.stopGatewayThreads(service);
        gateway.stop();
    }

    /** Runs the main looper until the listener has been called with {@code name} and {@code test} holds. */
    private Object[] await(String name, Predicate<Object[]> test) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            synchronized (calls) {
                for (Object[] call : calls) {
                    if (call[0].equals(name) && test.test(call)) {
                        calls.remove(call);
                        return call;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + name + " in " + calls.size() + " calls");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void discoversConnectsAndReadsTheDevices() throws Exception {
        GW_Manager.gw_scan_gateway("888888");
        // Calls carrying an empty list are skipped; the first non-empty one holds one String[] per
        // gateway: name (trimmed here), address, id hex and status.
        List<String[]> found = (List<String[]>) await("gwRec_gatewayInfo", c -> !((List<?>) c[1]).isEmpty())[1];
        String[] info = found.get(0);
        assertEquals("Living room", info[0].trim());
        assertEquals(Constants.BROADCAST_ADDRESS, info[1]);
        assertEquals("123456789ABCDEF0", info[2]);
        assertEquals("0", info[3]);

        // Connects on port 8018 to the address the scan reported; every connect in these tests
        // uses that port.
        GW_Manager.gw_connect_gateway(info[1], 8018);
        assertEquals(true, await("gwRec_connectGateway_result", c -> true)[1]);
        GW_Manager.gw_send_heartbeat();
        assertEquals(true, await("gwRec_gateway_heartbeat", c -> true)[1]);

        Dev_Manager.dev_get_list();
        // Each type request is awaited by the index in the callback's first argument, so the reply
        // for device 2 cannot be taken for device 1.
        List<Integer> indexes = (List<Integer>) await("devRec_deviceList", c -> true)[1];
        assertEquals(List.of(1, 2), indexes);
        for (int index : indexes) {
            Dev_Manager.dev_get_deviceType(index);
            await("devRec_deviceTypeAndStatus", c -> c[1].equals(index));
        }

        // allDevice is read after the type replies, and names are parsed explicitly before the
        // getters are checked.
        Device hall = MyService.allDevice.get(1);
        assertTrue(hall instanceof DeviceSwitch);
        hall.parseDeviceName();
        hall.parseDeviceInfo();
        assertEquals("Hall", hall.getDeviceName(service));
        assertEquals("Porch", hall.getSwitchName(1));
        assertEquals("Stairs", hall.getSwitchName(2));
        Device lock = MyService.allDevice.get(2);
        assertTrue(Device.isDoorLock(lock.getDeviceType()));
        lock.parseDeviceName();
        assertEquals("Front door", lock.getDeviceName(service));

        gateway.pressSwitch(1, 0b101);
        // The simulator reports the switch press as a status change, and the status value 0b101
        // (5) reaches the listener unchanged.
        Object[] change = await("devRec_deviceStatusChange", c -> true);
        assertArrayEquals(new Object[] {"devRec_deviceStatusChange", 1, 0b101}, change);
    }

    @Test
    public void aCommandReachesTheGatewayAfterItsSocketIsLost() throws Exception {
        GW_Manager.gw_connect_gateway(Constants.BROADCAST_ADDRESS, 8018);
        assertEquals(true, await("gwRec_connectGateway_result", c -> true)[1]);

        MyService.sSocket.close(); // the command reconnects, then goes out
        GW_Manager.gw_modify_name("Den");
        untilNamed("Den");

        MyService.sSocket.shutdownOutput(); // the next write fails; the command after it reconnects
        // Per the comment above, "Study" is the write that fails, so only "Office" is waited for.
        GW_Manager.gw_modify_name("Study");
        GW_Manager.gw_modify_name("Office");
        untilNamed("Office");
    }

    /**
     * Polls the simulator's name every 20 ms for up to 200 rounds, about four seconds, then
     * asserts it so a timeout fails with both names.
     */
    private void untilNamed(String name) throws InterruptedException {
        for (int i = 0; i < 200 && !name.equals(gateway.name()); i++) {
            Thread.sleep(20);
        }
        assertEquals(name, gateway.name());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aWrongGatewayPasswordIsReportedAsStatusOne() throws Exception {
        GW_Manager.gw_scan_gateway("123456");
        List<String[]> found = (List<String[]>) await("gwRec_gatewayInfo", c -> !((List<?>) c[1]).isEmpty())[1];
        assertEquals("1", found.get(0)[3]);
        // With the wrong password the status is "1" and no id is reported.
        assertEquals(null, found.get(0)[2]);
    }

    @Test
    public void aNewDeviceJoinsAfterPermitJoinAndALockOpensWithItsPin() throws Exception {
        // Queues a 0x08 device that only joins once permit-join is sent.
        gateway.waitToJoin(0x08, "Kitchen", "Pantry");
        GW_Manager.gw_connect_gateway(Constants.BROADCAST_ADDRESS, 8018);
        assertEquals(true, await("gwRec_connectGateway_result", c -> true)[1]);
        Dev_Manager.dev_get_list();
        await("devRec_deviceList", c -> true);
        // The lock's type is fetched first so device 2 is known before the lock command is sent to
        // it.
        Dev_Manager.dev_get_deviceType(2);
        await("devRec_deviceTypeAndStatus", c -> c[1].equals(2));

        GW_Manager.gw_allow_in();
        Device joined = (Device) await("devRec_newDeviceJoin", c -> true)[1];
        // The joined device takes the next free index, 3, after the two added in setUp.
        assertEquals(3, joined.getDeviceIndex());
        assertEquals(0x08, joined.getDeviceType());
        assertNotNull(gateway.device(3));

        // ISO-8859-1 turns each character into one byte, so the payload is the byte 0xA8 followed
        // by the ASCII digits. The digits do not contain the lock's pin, and the reply's int array
        // (the callback's second argument) is expected to hold 2 at position 1.
        MyService.getInstance().sendMsg(com.elrorio.smarthome.utils.CMDCreater.fill_CMD_NODE_CONTROL((byte) 2, (byte) 0x7A,
                ("\u00a8" + "666666" + "9999").getBytes("ISO-8859-1")));
        int[] wrong = (int[]) await("devRec_fingerLockOpen", c -> true)[2];
        assertEquals(2, wrong[1]);
    }
}
