/*
 * Simulates the gateway in memory, holding devices in an index-ordered map guarded by this
 * object's monitor. After start(), one daemon thread answers UDP discovery and another accepts TCP
 * links, each served on its own thread. Each frame is read as a 6-byte header followed by as many
 * payload bytes as header byte 2 gives, and handle() answers it from the current state. A frame
 * whose header command is not one handle() knows, and whose first payload byte is one of
 * SINGLE_COMMANDS, is first rewritten to normal order before it is dispatched. Join notices,
 * switch presses and lock results go out as 0x06 frames; join notices and switch presses go to
 * every connected client, lock results only to the requesting link. A 0x30 frame clears all
 * devices and closes that link.
 */
package simulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the LAN gateway (a device, not rebuilt): a simulator on this machine that speaks
 * the gateway protocol as the library's threads send and parse it. UDP discovery on 8818 answers
 * with its status, its own IPv4 address, 16-byte name and 8-byte id; the TCP control link on
 * 8018 answers heartbeats, the device list bitmap and the 255-byte device record reads, lets a
 * waiting device join after permit-join, opens locks by PIN and accepts the server address, name
 * and factory-reset frames. Devices live in memory and every answer comes from that state.
 */
public class GatewaySimulator {
    public static final int UDP_PORT = 8818;
    public static final int TCP_PORT = 8018;
    /** Commands that a frame in the library's swapped `_Single` order carries in byte 6. */
    private static final byte[] SINGLE_COMMANDS = {0x5C, 0x5B, 0x5D, 0x5E, 0x3E, 0x3F, 0x40, 0x2E, 0x2F, 0x2A, 0x35, 0x38, 0x3C, 0x56};

    /** One device of the gateway: its 255-byte record, its status and, for locks, its PIN. */
    public static class SimDevice {
        final byte[] record = new byte[255];
        int status;
        String pin;

        SimDevice(int type, String... names) {
            Arrays.fill(record, (byte) 0xFF);
            for (int i = 4; i < 12; i++) {
                record[i] = (byte) (0x10 + i);
            }
            record[12] = 0;
            record[13] = (byte) type;
            for (int n = 0; n < names.length; n++) {
                byte[] name = new byte[24];
                byte[] text = names[n].getBytes(StandardCharsets.UTF_8);
                System.arraycopy(text, 0, name, 0, Math.min(24, text.length));
                System.arraycopy(name, 0, record, 14 + 24 * n, 24);
            }
        }

        public int type() {
            return record[13] & 0xFF;
        }
    }

    private final InetAddress address;
    private final String password;
    private volatile String name;
    private final byte[] id;
    private final Map<Integer, SimDevice> devices = new TreeMap<>();
    private final List<SimDevice> waitingToJoin = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile byte[] serverAddress;
    private volatile boolean replyBusy;
    private DatagramSocket udp;
    private ServerSocket tcp;

    public GatewaySimulator(String address, String password, String name, byte[] id) throws IOException {
        this.address = InetAddress.getByName(address);
        this.password = password;
        this.name = name;
        this.id = id;
    }

    public synchronized int addDevice(int type, String... names) {
        int index = 1;
        while (devices.containsKey(index)) {
            index++;
        }
        devices.put(index, new SimDevice(type, names));
        return index;
    }

    /** A door lock that opens with the given PIN (sent by the app as "666666" + PIN). */
    public synchronized int addLock(int type, String name, String pin) {
        int index = addDevice(type, name);
        devices.get(index).pin = pin;
        return index;
    }

    /** A device that is switched to pairing and joins at the next permit-join. */
    public synchronized void waitToJoin(int type, String... names) {
        waitingToJoin.add(new SimDevice(type, names));
    }

    public synchronized SimDevice device(int index) {
        return devices.get(index);
    }

    public synchronized int deviceCount() {
        return devices.size();
    }

    public String name() {
        return name;
    }

    public byte[] serverAddress() {
        return serverAddress;
    }

    /** Makes discovery answer "busy" (status FD) while set. */
    public void setBusy(boolean busy) {
        replyBusy = busy;
    }

    /** A switch changed by hand at the wall: the new channel mask is pushed as 0x06/0x81. */
    public void pressSwitch(int index, int mask) {
        synchronized (this) {
            devices.get(index).status = mask;
        }
        broadcast(frame(0x06, 0x81, 0, new byte[] {(byte) index, (byte) mask}));
    }

    public void start() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(address, UDP_PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(address, TCP_PORT));
        daemon(this::discoveryLoop);
        daemon(this::acceptLoop);
    }

    public void stop() {
        try {
            udp.close();
            tcp.close();
            for (Socket client : clients) {
                client.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "gateway-simulator");
        thread.setDaemon(true);
        thread.start();
    }

    private void discoveryLoop() {
        byte[] buffer = new byte[64];
        while (!udp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                udp.receive(request);
                if (request.getLength() < 9 || buffer[0] != 'W' || buffer[1] != 'M' || buffer[2] != 0x05) {
                    continue;
                }
                String given = new String(buffer, 3, 6, StandardCharsets.US_ASCII);
                byte[] reply = new byte[32];
                reply[0] = 'W';
                reply[1] = 'M';
                reply[2] = 0x05;
                reply[3] = (byte) (!given.equals(password) ? 0xFE : replyBusy ? 0xFD : 0x00);
                System.arraycopy(address.getAddress(), 0, reply, 4, 4);
                byte[] nickname = name.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(nickname, 0, reply, 8, Math.min(16, nickname.length));
                System.arraycopy(id, 0, reply, 24, 8);
                udp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket client = tcp.accept();
                clients.add(client);
                daemon(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            byte[] header = new byte[6];
            while (readFully(in, header, 6)) {
                byte[] payload = new byte[header[2] & 0xFF];
                if (!readFully(in, payload, payload.length)) {
                    break;
                }
                if (!handle(socket, header, payload)) {
                    break;
                }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(client);
        }
    }

    /** Answers one frame; false closes the link. */
    private boolean handle(Socket socket, byte[] header, byte[] payload) throws IOException {
        int command = header[1] & 0xFF;
        if (payload.length > 0 && !isKnown(command) && isSingleCommand(payload[0])) {
            // the library's _Single order: id in byte 1, command in byte 6
            int target = command;
            command = payload[0] & 0xFF;
            payload = concat(new byte[] {(byte) target}, Arrays.copyOfRange(payload, 1, payload.length));
        }
        OutputStream out = socket.getOutputStream();
        switch (command) {
            case 0x11:
                send(out, frame(0x11, 0, 0, new byte[0]));
                return true;
            case 0x20:
                send(out, frame(0x20, 0, 0, deviceList()));
                return true;
            case 0x5C:
                byte[] record = readRecord(payload[0] & 0xFF, payload[1] & 0xFF, payload[2] & 0xFF);
                if (record != null) {
                    send(out, frame(0x5C, 0, 0, record));
                }
                return true;
            case 0x4F:
                joinWaitingDevice();
                return true;
            case 0x22:
                if (payload.length >= 3 && (payload[1] & 0xFF) == 0x7A && (payload[2] & 0xFF) == 0xA8) {
                    openLock(out, payload);
                }
                return true;
            case 0x47:
                serverAddress = Arrays.copyOf(payload, 4);
                return true;
            case 0x51:
                name = new String(payload, StandardCharsets.UTF_8).replace("\0", "").trim();
                return true;
            case 0x30:
                synchronized (this) {
                    devices.clear();
                }
                return false;
            default:
                return true;
        }
    }

    private static boolean isKnown(int command) {
        return command == 0x11 || command == 0x20 || command == 0x4F || command == 0x22
                || command == 0x47 || command == 0x51 || command == 0x30;
    }

    private static boolean isSingleCommand(byte b) {
        for (byte c : SINGLE_COMMANDS) {
            if (c == b) {
                return true;
            }
        }
        return false;
    }

    private synchronized byte[] deviceList() {
        int max = 0;
        for (int index : devices.keySet()) {
            max = Math.max(max, index);
        }
        byte[] list = new byte[2 + max / 8 + 1];
        list[0] = (byte) devices.size();
        list[1] = 1;
        for (int index : devices.keySet()) {
            list[2 + index / 8] |= (byte) (1 << (index % 8));
        }
        return list;
    }

    /** Reply to a record read: index, offset, length, status, then the record bytes. */
    private synchronized byte[] readRecord(int index, int offset, int length) {
        SimDevice device = devices.get(index);
        if (device == null) {
            return null;
        }
        length = Math.min(length, device.record.length - offset);
        byte[] reply = new byte[4 + length];
        reply[0] = (byte) index;
        reply[1] = (byte) offset;
        reply[2] = (byte) length;
        reply[3] = (byte) device.status;
        System.arraycopy(device.record, offset, reply, 4, length);
        return reply;
    }

    private void joinWaitingDevice() {
        byte[] notice;
        synchronized (this) {
            if (waitingToJoin.isEmpty()) {
                return;
            }
            SimDevice device = waitingToJoin.remove(0);
            int index = 1;
            while (devices.containsKey(index)) {
                index++;
            }
            devices.put(index, device);
            notice = new byte[] {(byte) index, (byte) device.status, 0, (byte) device.type()};
        }
        broadcast(frame(0x06, 0x80, 0, notice));
    }

    private void openLock(OutputStream out, byte[] payload) throws IOException {
        int index = payload[0] & 0xFF;
        SimDevice lock = device(index);
        if (lock == null || lock.pin == null) {
            send(out, frame(0x22, 1, 0, new byte[] {0x7A, (byte) index}));
            return;
        }
        String given = new String(payload, 3, payload.length - 3, StandardCharsets.US_ASCII);
        boolean ok = given.equals("666666" + lock.pin);
        send(out, frame(0x06, 0x84, 0, new byte[] {(byte) index, 1, (byte) (ok ? 1 : 2)}));
    }

    private void broadcast(byte[] frame) {
        for (Socket client : clients) {
            try {
                send(client.getOutputStream(), frame);
            } catch (IOException ignored) {
            }
        }
    }

    /** One frame in one write, as the library's reader expects. */
    private static void send(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    static byte[] frame(int command, int result, int extra, byte[] payload) {
        byte[] header = {0x08, (byte) command, (byte) payload.length, (byte) result, (byte) extra, 0x68};
        return concat(header, payload);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int read = 0;
        while (read < length) {
            int n = in.read(buffer, read, length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }
}
