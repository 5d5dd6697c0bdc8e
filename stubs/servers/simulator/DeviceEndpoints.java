/*
 * Registers handlers by request path in the server's endpoint map, and the handlers find devices
 * by scanning account lists through owned, visible or anywhere. usable and commandable throw
 * refusals: 22002 when no device of the wanted lists has the id, 22003 when one exists but is not
 * the account's to use, and 22001 when it or its gateway is offline. Heater and curtain state is
 * made on first use from the device JSON and kept by id. Removing an owned device clears its
 * shares, state, PIN, history and group entries. Commands append to an in-memory operate log and
 * heater commands add history points, both read back in pages.
 */
package simulator;

import static simulator.RestServer.blank;
import static simulator.RestServer.code;
import static simulator.RestServer.flag;
import static simulator.RestServer.gmt;
import static simulator.RestServer.integer;
import static simulator.RestServer.number;
import static simulator.RestServer.ok;
import static simulator.RestServer.parseGmt;
import static simulator.RestServer.refused;
import static simulator.RestServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import simulator.RestServer.Account;
import simulator.RestServer.Endpoint;
import simulator.RestServer.Request;

/**
 * The device side of {@link RestServer}: the device lists (own devices and those shared with the
 * account), Wi-Fi heaters and curtains, gateways with the switches and locks added through them,
 * the heater, curtain, switch and lock commands, the operate log and the heater history. A device
 * is one JSON object with MyDeviceBean's fields in its owner's list; a heater's and a curtain's
 * live state is kept beside it and written back into it whenever it is listed. Endpoints run under
 * the server's lock.
 */
final class DeviceEndpoints {
    static final String[] LISTS = {"thermostats", "curtains", "switch_channel", "lock"};
    private static final String[] MODES = {"auto", "manu", "ecq"};

    /** A device found in an account's own list. */
    static final class Owned {
        final Account owner;
        final String list;
        final JsonObject device;

        Owned(Account owner, String list, JsonObject device) {
            this.owner = owner;
            this.list = list;
            this.device = device;
        }

        String id() {
            return str(device, "device_id");
        }
    }

    private final RestServer server;
    private final Map<String, Heater> heaters = new HashMap<>();
    private final Map<String, Curtain> curtains = new HashMap<>();
    private final Map<String, String> lockPins = new HashMap<>();
    /** The light_switch records light/switch/add and gate/refresh send, by gateway id. */
    private final Map<String, JsonArray> lightSwitches = new HashMap<>();
    private final List<JsonObject> operateLog = new ArrayList<>();
    private final Map<String, List<JsonObject>> history = new HashMap<>();

    DeviceEndpoints(RestServer server, Map<String, Endpoint> endpoints) {
        this.server = server;
        endpoints.put("login_after/device/get", r -> ok(deviceLists(r.account)));
        endpoints.put("login_after/device/add", this::addWifiDevice);
        endpoints.put("login_after/device/modify", r -> rename(r, r.string("device_name"), LISTS));
        endpoints.put("login_after/light/switch/channel/modify", r -> rename(r, r.string("tag"), "switch_channel"));
        endpoints.put("login_after/lock/modify", r -> rename(r, r.string("tag"), "lock"));
        endpoints.put("login_after/device/delete", this::deleteDevice);

        endpoints.put("login_after/light/gate/get", this::gateways);
        endpoints.put("login_after/light/gate/add", this::addGateway);
        endpoints.put("login_after/light/gate/modify", this::renameGateway);
        endpoints.put("login_after/light/gate/delete", this::deleteGateway);
        endpoints.put("login_after/light/gate/reset", this::resetGateway);
        endpoints.put("login_after/light/gate/refresh", this::refreshGateway);
        endpoints.put("login_after/light/switch/add", this::addSwitch);
        endpoints.put("login_after/lock/add", this::addLock);
        endpoints.put("device/switch/update", this::updateSwitches);

        endpoints.put("device/switch/status", this::switchStatus);
        endpoints.put("device/switch/open", r -> switchChannel(r, 1));
        endpoints.put("device/switch/close", r -> switchChannel(r, 0));
        endpoints.put("device/lock/open", this::openLock);

        endpoints.put("device/thermostat/get", r -> ok(heater(thermostat(r).device).detail()));
        endpoints.put("device/thermostat/target_temp", this::targetTemperature);
        endpoints.put("device/thermostat/schema/get", this::schema);
        endpoints.put("device/thermostat/schema/modify", this::modifySchema);
        endpoints.put("device/thermostat/schema/switch", this::mode);
        endpoints.put("device/thermostat/childlock", r -> heaterFlag(r, "childlock"));
        endpoints.put("device/thermostat/childprotect", r -> heaterFlag(r, "childprotect"));
        endpoints.put("device/thermostat/switch", r -> heaterFlag(r, "on_off"));
        endpoints.put("device/thermostat/setdefault", this::heaterDefaults);

        endpoints.put("device/curtain/status", r -> curtainAnswer(curtain(curtainOf(r).device)));
        endpoints.put("device/curtain/open", r -> moveCurtain(r, 100, "opening"));
        endpoints.put("device/curtain/close", r -> moveCurtain(r, 0, "closing"));
        endpoints.put("device/curtain/stop", this::stopCurtain);
        endpoints.put("device/curtain/control", r -> moveCurtain(r, r.number("status", Float.NaN), "moving"));

        endpoints.put("log", this::operateLogPage);
        endpoints.put("history/heater", this::heaterHistory);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- finding devices

    Owned owned(Account account, String id) {
        if (account == null || id == null) {
            return null;
        }
        for (String list : LISTS) {
            for (JsonElement e : account.devices.get(list)) {
                if (id.equals(str(e.getAsJsonObject(), "device_id"))) {
                    return new Owned(account, list, e.getAsJsonObject());
                }
            }
        }
        return null;
    }

    Owned anywhere(String id) {
        for (Account account : server.accounts.values()) {
            Owned owned = owned(account, id);
            if (owned != null) {
                return owned;
            }
        }
        return null;
    }

    /** The account's own device or one shared with it. */
    Owned visible(Account account, String id) {
        Owned owned = owned(account, id);
        for (RestServer.Share share : server.shares) {
            if (owned == null && share.target == account && share.deviceId.equals(id)) {
                owned = owned(share.owner, id);
            }
        }
        return owned;
    }

    /** The device in one of {@code lists} that the account may use; refuses 22002 / 22003. */
    private Owned usable(Account account, String id, boolean ownOnly, String... lists) {
        Owned found = ownOnly ? owned(account, id) : visible(account, id);
        if (found != null && Arrays.asList(lists).contains(found.list)) {
            return found;
        }
        Owned other = anywhere(id);
        if (other != null && Arrays.asList(lists).contains(other.list)) {
            throw refused(22003, "no permission for this device");
        }
        throw refused(22002, "no such device");
    }

    /** As {@link #usable}, and online, else 22001. */
    Owned commandable(Account account, String id, String... lists) {
        Owned found = usable(account, id, false, lists);
        if (!online(found.device)) {
            throw refused(22001, "device offline");
        }
        return found;
    }

    /** Online by its own flag and, for a switch or lock, by its gateway's. */
    private boolean online(JsonObject device) {
        JsonObject gateway = gatewayAnywhere(str(device, "gate_id"));
        return flag(device, "is_online", true) && (gateway == null || flag(gateway, "is_online", true));
    }

    private JsonObject gateway(Account account, String id) {
        for (JsonObject gateway : account.gateways) {
            if (gateway.get("device_id").getAsString().equalsIgnoreCase(String.valueOf(id))) {
                return gateway;
            }
        }
        return null;
    }

    private JsonObject gatewayAnywhere(String id) {
        for (Account account : server.accounts.values()) {
            JsonObject gateway = blank(id) ? null : gateway(account, id);
            if (gateway != null) {
                return gateway;
            }
        }
        return null;
    }

    private Account gatewayOwner(String id) {
        for (Account account : server.accounts.values()) {
            if (gateway(account, id) != null) {
                return account;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- device lists

    /** device/get: the account's four lists, its own devices first, then those shared with it. */
    JsonObject deviceLists(Account account) {
        JsonObject devices = new JsonObject();
        for (String list : LISTS) {
            JsonArray out = new JsonArray();
            for (JsonElement e : account.devices.get(list)) {
                out.add(listed(e.getAsJsonObject(), "false"));
            }
            for (RestServer.Share share : server.shares) {
                Owned shared = share.target == account ? owned(share.owner, share.deviceId) : null;
                if (shared != null && shared.list.equals(list)) {
                    out.add(listed(shared.device, "true"));
                }
            }
            devices.add(list, out);
        }
        JsonObject data = new JsonObject();
        data.add("devices", devices);
        return data;
    }

    private JsonObject listed(JsonObject device, String isShare) {
        String id = str(device, "device_id");
        if (heaters.containsKey(id) || "heater".equals(str(device, "device_type"))) {
            heater(device).writeTo(device);
        }
        if (curtains.containsKey(id)) {
            device.addProperty("status", curtains.get(id).status(now()));
        }
        JsonObject copy = device.deepCopy();
        copy.addProperty("is_share", isShare);
        copy.addProperty("is_online", online(device));
        return copy;
    }

    /** {thermostat: {...}} or {curtain: {...}}: a Wi-Fi heater or curtain after provisioning. */
    private JsonObject addWifiDevice(Request request) {
        JsonObject heater = request.object("thermostat");
        JsonObject bean = heater != null ? heater : request.object("curtain");
        if (bean == null || blank(str(bean, "device_id")) || blank(str(bean, "tag"))) {
            return code(400, "device_id and tag are required");
        }
        if (anywhere(str(bean, "device_id")) != null) {
            return alreadyAdded(request.account, str(bean, "device_id"));
        }
        for (String list : LISTS) {
            for (JsonElement e : request.account.devices.get(list)) {
                if (str(bean, "tag").equals(str(e.getAsJsonObject(), "tag"))) {
                    return code(21005, "device name already used");
                }
            }
        }
        JsonObject device = add(request.account, heater != null ? "thermostats" : "curtains", bean);
        if (heater == null && !device.has("status")) {
            device.addProperty("status", 0);
        }
        if (heater != null && !device.has("on_off")) {
            device.addProperty("on_off", 0);
        }
        return code(200, "device added");
    }

    /** Adds a copy of the bean to the account's list, or null when the id is already someone's. */
    private JsonObject add(Account account, String list, JsonObject bean) {
        if (anywhere(str(bean, "device_id")) != null) {
            return null;
        }
        JsonObject device = bean.deepCopy();
        device.addProperty("user_id", account.phone);
        device.addProperty("is_share", "false");
        device.addProperty("is_online", true);
        account.devices.get(list).add(device);
        log(account, device, "added");
        return device;
    }

    private JsonObject alreadyAdded(Account account, String id) {
        return anywhere(id).owner == account ? code(21001, "device already added")
                : code(21002, "device belongs to another account");
    }

    /** {device_id, device_name | tag}: renames one of the account's own devices. */
    private JsonObject rename(Request request, String tag, String... lists) {
        if (blank(tag)) {
            return code(400, "name is required");
        }
        Owned owned = usable(request.account, request.string("device_id"), true, lists);
        owned.device.addProperty("tag", tag);
        return code(200, "renamed");
    }

    /**
     * {device_id, device_type, device_index, is_share}. A shared device leaves this account only.
     * type light_switch_channel with a gateway's id removes that gateway's switches (only switch
     * device_index when it is 0 or more).
     */
    private JsonObject deleteDevice(Request request) {
        Account account = request.account;
        String id = request.string("device_id");
        if (blank(id)) {
            return code(400, "device_id is required");
        }
        if ("light_switch_channel".equals(request.string("device_type")) && gateway(account, id) != null) {
            int index = request.integer("device_index", -1);
            JsonObject gateway = gateway(account, id);
            String gatewayId = str(gateway, "device_id");
            removeDevices(account, "switch_channel", d -> gatewayId.equalsIgnoreCase(str(d, "gate_id"))
                    && (index < 0 || integer(d, "device_index", -1) == index));
            JsonArray switches = lightSwitches.get(gatewayId);
            for (int i = switches == null ? -1 : switches.size() - 1; i >= 0; i--) {
                if (index < 0 || integer(switches.get(i).getAsJsonObject(), "device_index", -1) == index) {
                    switches.remove(i);
                }
            }
            return code(200, "switches deleted");
        }
        Owned owned = owned(account, id);
        if (owned == null) {
            boolean unshared = server.shares.removeIf(s -> s.target == account && s.deviceId.equals(id));
            if (unshared) {
                return code(200, "shared device removed");
            }
            throw refused(anywhere(id) != null ? 22003 : 22002, "no such device of this account");
        }
        removeDevices(account, owned.list, d -> d == owned.device);
        return code(200, "device deleted");
    }

    /** Removes the matching devices of the list, with their shares, group places and state. */
    private int removeDevices(Account account, String list, Predicate<JsonObject> which) {
        int removed = 0;
        JsonArray devices = account.devices.get(list);
        for (int i = devices.size() - 1; i >= 0; i--) {
            JsonObject device = devices.get(i).getAsJsonObject();
            if (which.test(device)) {
                devices.remove(i);
                forget(str(device, "device_id"));
                removed++;
            }
        }
        return removed;
    }

    private void forget(String id) {
        server.shares.removeIf(s -> s.deviceId.equals(id));
        heaters.remove(id);
        curtains.remove(id);
        lockPins.remove(id);
        history.remove(id);
        for (Account account : server.accounts.values()) {
            for (JsonObject group : account.groups) {
                List<String> ids = new ArrayList<>(Arrays.asList(String.valueOf(str(group, "group_devices")).split(",")));
                if (ids.remove(id)) {
                    group.addProperty("group_devices", String.join(",", ids));
                }
            }
        }
    }

    void setDeviceOnline(String id, boolean online) {
        Owned owned = anywhere(id);
        if (owned != null) {
            owned.device.addProperty("is_online", online);
        }
    }

    // ---------------------------------------------------------------- gateways, their switches and locks

    /** light/gate/get: the account's gateways; 21003 when it has none. */
    private JsonObject gateways(Request request) {
        if (request.account.gateways.isEmpty()) {
            return code(21003, "no gateways");
        }
        JsonArray list = new JsonArray();
        request.account.gateways.forEach(g -> list.add(g.deepCopy()));
        JsonObject data = new JsonObject();
        data.add("light_gate", list);
        return ok(data);
    }

    /** {light_gate: {device_id (16 hex), gate_ip, tag, location, ...}}. */
    private JsonObject addGateway(Request request) {
        JsonObject bean = request.object("light_gate");
        String id = str(bean, "device_id");
        if (id == null || !id.matches("[0-9A-Fa-f]{16}") || blank(str(bean, "tag"))) {
            return code(400, "a 16-hex device_id and a tag are required");
        }
        Account owner = gatewayOwner(id);
        if (owner != null) {
            return owner == request.account ? code(21001, "gateway already added")
                    : code(21002, "gateway belongs to another account");
        }
        if (gatewayNamed(request.account, str(bean, "tag")) != null) {
            return code(21005, "gateway name already used");
        }
        addGateway(request.account, id, str(bean, "gate_ip"), str(bean, "tag"), str(bean, "location"));
        return code(200, "gateway added");
    }

    JsonObject addGateway(Account account, String id, String ip, String tag, String location) {
        JsonObject gateway = new JsonObject();
        gateway.addProperty("device_id", id);
        gateway.addProperty("gate_ip", ip);
        gateway.addProperty("tag", tag);
        gateway.addProperty("location", location == null ? "" : location);
        gateway.addProperty("device_type", "light_gate");
        gateway.addProperty("user_id", account.phone);
        gateway.addProperty("is_online", true);
        account.gateways.add(gateway);
        return gateway;
    }

    private JsonObject gatewayNamed(Account account, String tag) {
        for (JsonObject gateway : account.gateways) {
            if (gateway.get("tag").getAsString().equals(tag)) {
                return gateway;
            }
        }
        return null;
    }

    void setGatewayOnline(String id, boolean online) {
        JsonObject gateway = gatewayAnywhere(id);
        if (gateway != null) {
            gateway.addProperty("is_online", online);
        }
    }

    /** {device_id, tag}. */
    private JsonObject renameGateway(Request request) {
        JsonObject gateway = gateway(request.account, request.string("device_id"));
        String tag = request.string("tag");
        if (gateway == null || blank(tag)) {
            return code(400, "no such gateway or no name");
        }
        JsonObject named = gatewayNamed(request.account, tag);
        if (named != null && named != gateway) {
            return code(21005, "gateway name already used");
        }
        gateway.addProperty("tag", tag);
        return code(200, "renamed");
    }

    /** {device_id}: the gateway leaves the account with the switches and locks added through it. */
    private JsonObject deleteGateway(Request request) {
        JsonObject gateway = gateway(request.account, request.string("device_id"));
        if (gateway == null) {
            return code(400, "no such gateway");
        }
        clearGateway(request.account, gateway);
        request.account.gateways.remove(gateway);
        return code(200, "gateway deleted");
    }

    /** {gate_id}: a factory reset, which forgets the switches and locks paired with the gateway. */
    private JsonObject resetGateway(Request request) {
        JsonObject gateway = gateway(request.account, request.string("gate_id"));
        if (gateway == null) {
            return code(400, "no such gateway");
        }
        clearGateway(request.account, gateway);
        return code(200, "gateway reset");
    }

    private void clearGateway(Account account, JsonObject gateway) {
        String id = str(gateway, "device_id");
        removeDevices(account, "switch_channel", d -> id.equalsIgnoreCase(str(d, "gate_id")));
        removeDevices(account, "lock", d -> id.equalsIgnoreCase(str(d, "gate_id")));
        lightSwitches.remove(id);
    }

    /**
     * {gate_id, light_switch[], switch_channel[], lock[]}: the gateway's devices as the app read
     * them over the LAN. The account's switches and locks of that gateway become these;
     * is_change is 1 when that changed anything.
     */
    private JsonObject refreshGateway(Request request) {
        JsonObject gateway = gateway(request.account, request.string("gate_id"));
        if (gateway == null) {
            return code(400, "no such gateway");
        }
        String id = str(gateway, "device_id");
        boolean changed = sync(request.account, id, "switch_channel", request.array("switch_channel"));
        changed |= sync(request.account, id, "lock", request.array("lock"));
        JsonArray switches = request.array("light_switch");
        lightSwitches.put(id, switches == null ? new JsonArray() : switches.deepCopy());
        JsonObject data = new JsonObject();
        data.addProperty("is_change", changed ? 1 : 0);
        return ok(data);
    }

    /** {gate_id, switch_data[]}: the gateway's switch channels as the app read them. */
    private JsonObject updateSwitches(Request request) {
        JsonObject gateway = gateway(request.account, request.string("gate_id"));
        if (gateway == null) {
            return code(400, "no such gateway");
        }
        sync(request.account, str(gateway, "device_id"), "switch_channel", request.array("switch_data"));
        return code(200, "switches updated");
    }

    /** Makes the list's entries of the gateway the given beans; keeps names and state of known ids. */
    private boolean sync(Account account, String gatewayId, String list, JsonArray beans) {
        Set<String> reported = new HashSet<>();
        for (JsonElement e : beans == null ? new JsonArray() : beans) {
            reported.add(str(e.getAsJsonObject(), "device_id"));
        }
        boolean changed = removeDevices(account, list, d -> gatewayId.equalsIgnoreCase(str(d, "gate_id"))
                && !reported.contains(str(d, "device_id"))) > 0;
        for (JsonElement e : beans == null ? new JsonArray() : beans) {
            JsonObject bean = e.getAsJsonObject().deepCopy();
            if (blank(str(bean, "device_id")) || owned(account, str(bean, "device_id")) != null) {
                continue;
            }
            bean.addProperty("gate_id", gatewayId);
            if (blank(str(bean, "tag"))) {
                bean.addProperty("tag", "Switch " + integer(bean, "device_index", 0) + "-" + integer(bean, "switch_index", 0));
            }
            changed |= add(account, list, bean) != null;
        }
        return changed;
    }

    /** {light_switch: {...}, switch_channel: [...]}: a switch paired through one of the account's gateways. */
    private JsonObject addSwitch(Request request) {
        JsonObject lightSwitch = request.object("light_switch");
        JsonArray channels = request.array("switch_channel");
        if (lightSwitch == null || channels == null || channels.size() == 0) {
            return code(400, "light_switch and switch_channel are required");
        }
        JsonObject gateway = gateway(request.account, str(lightSwitch, "gate_id"));
        if (gateway == null) {
            return code(21002, "gateway is not this account's");
        }
        for (JsonElement e : channels) {
            String id = str(e.getAsJsonObject(), "device_id");
            if (blank(id)) {
                return code(400, "device_id is required");
            }
            if (anywhere(id) != null) {
                return alreadyAdded(request.account, id);
            }
        }
        for (JsonElement e : channels) {
            JsonObject channel = e.getAsJsonObject().deepCopy();
            channel.addProperty("gate_id", str(gateway, "device_id"));
            channel.addProperty("status", 0);
            add(request.account, "switch_channel", channel);
        }
        lightSwitches.computeIfAbsent(str(gateway, "device_id"), k -> new JsonArray()).add(lightSwitch.deepCopy());
        return code(200, "switch added");
    }

    /** {device_id, device_index, gate_id, tag, location, ...}: a door lock paired through a gateway. */
    private JsonObject addLock(Request request) {
        String id = request.string("device_id");
        if (blank(id)) {
            return code(400, "device_id is required");
        }
        JsonObject gateway = gateway(request.account, request.string("gate_id"));
        if (gateway == null) {
            return code(21002, "gateway is not this account's");
        }
        if (anywhere(id) != null) {
            return alreadyAdded(request.account, id);
        }
        JsonObject lock = request.data.deepCopy();
        lock.addProperty("gate_id", str(gateway, "device_id"));
        lock.addProperty("status", 0);
        add(request.account, "lock", lock);
        return code(200, "lock added");
    }

    // ---------------------------------------------------------------- switch and lock commands

    /** device/switch/status: the state of every switch channel the account sees. */
    private JsonObject switchStatus(Request request) {
        JsonArray channels = deviceLists(request.account).getAsJsonObject("devices").getAsJsonArray("switch_channel");
        JsonArray data = new JsonArray();
        for (JsonElement e : channels) {
            JsonObject channel = e.getAsJsonObject();
            JsonObject state = new JsonObject();
            for (String field : new String[] {"device_id", "gate_id", "device_index", "switch_index", "status", "is_online"}) {
                if (channel.has(field)) {
                    state.add(field, channel.get(field));
                }
            }
            data.add(state);
        }
        return ok(data);
    }

    /** {device_id (or gate_id, device_index, switch_index), status}: 1 on (open), 0 off (close). */
    private JsonObject switchChannel(Request request, int status) {
        String id = request.string("device_id");
        if (blank(id)) {
            id = request.string("gate_id") + "-" + request.integer("device_index", -1) + "-" + request.integer("switch_index", -1);
        }
        Owned channel = commandable(request.account, id, "switch_channel");
        channel.device.addProperty("status", status);
        log(request.account, channel.device, status == 1 ? "switched on" : "switched off");
        return code(200, status == 1 ? "switched on" : "switched off");
    }

    /** {device_id, gate_id, password}: the password is "666666" + the lock's PIN. */
    private JsonObject openLock(Request request) {
        Owned lock = commandable(request.account, request.string("device_id"), "lock");
        String pin = lockPins.get(lock.id());
        if (pin == null || !("666666" + pin).equals(request.string("password"))) {
            log(request.account, lock.device, "wrong password");
            return code(400, "wrong password");
        }
        log(request.account, lock.device, "unlocked");
        return code(200, "unlocked");
    }

    void setLockPin(String id, String pin) {
        lockPins.put(id, pin);
    }

    // ---------------------------------------------------------------- heater

    /** A heater's state: what device/thermostat/get answers and its weekly plan. */
    static final class Heater {
        float temperature;
        float target;
        int onOff;
        int childlock;
        int childprotect;
        int childprotectSupport;
        String mode;
        float ratePower;
        float kwh;
        /** Monday .. Sunday, each a PlanModel: hour1..4, minute1..4, temperature1..4. */
        final JsonObject[] week = new JsonObject[7];

        Heater(JsonObject device) {
            temperature = number(device, "temperature", 20);
            onOff = integer(device, "on_off", 0);
            mode = Arrays.asList(MODES).contains(str(device, "model")) ? str(device, "model") : "manu";
            ratePower = number(device, "rate_power", 0);
            childprotectSupport = integer(device, "childprotect_support", 1);
            defaults(number(device, "target_temp", 20));
            kwh = number(device, "kwh", 0);
        }

        void defaults(float target) {
            this.target = target;
            childlock = 0;
            childprotect = 0;
            kwh = 0;
            for (int day = 0; day < 7; day++) {
                week[day] = plan(6, 0, 21, 8, 0, 16, 17, 0, 21, 22, 0, 16);
            }
        }

        static JsonObject plan(float... slots) {
            JsonObject plan = new JsonObject();
            for (int slot = 1; slot <= 4; slot++) {
                plan.addProperty("hour" + slot, (int) slots[3 * slot - 3]);
                plan.addProperty("minute" + slot, (int) slots[3 * slot - 2]);
                plan.addProperty("temperature" + slot, slots[3 * slot - 1]);
            }
            return plan;
        }

        /** The target now: in plan mode ("auto") the temperature of the plan's current slot. */
        float target() {
            if (!"auto".equals(mode)) {
                return target;
            }
            Calendar now = Calendar.getInstance();
            int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            // The latest slot that has begun, today or on the days before.
            for (int back = 0; back < 7; back++) {
                JsonObject plan = week[(day - back + 7) % 7];
                int latest = -1;
                float temperature = target;
                for (int slot = 1; slot <= 4; slot++) {
                    int at = integer(plan, "hour" + slot, 0) * 60 + integer(plan, "minute" + slot, 0);
                    if ((back > 0 || at <= minute) && at > latest) {
                        latest = at;
                        temperature = number(plan, "temperature" + slot, target);
                    }
                }
                if (latest >= 0) {
                    return temperature;
                }
            }
            return target;
        }

        /** Heating effort 0..100: 25 per degree below the target while on. */
        int heatState() {
            return onOff == 1 ? Math.max(0, Math.min(100, Math.round((target() - temperature) * 25))) : 0;
        }

        JsonObject detail() {
            JsonObject data = new JsonObject();
            data.addProperty("childlock", childlock);
            data.addProperty("temperature", temperature);
            data.addProperty("target_temp", target());
            data.addProperty("heat_state", heatState());
            data.addProperty("childprotect_support", childprotectSupport);
            data.addProperty("childprotect", childprotect);
            data.addProperty("power", ratePower * heatState() / 100f);
            data.addProperty("kwh", kwh);
            data.addProperty("on_off", onOff);
            data.addProperty("model", mode);
            return data;
        }

        void writeTo(JsonObject device) {
            device.addProperty("temperature", temperature);
            device.addProperty("on_off", onOff);
            device.addProperty("model", mode);
        }
    }

    private Heater heater(JsonObject device) {
        return heaters.computeIfAbsent(str(device, "device_id"), id -> new Heater(device));
    }

    private Owned thermostat(Request request) {
        return commandable(request.account, request.string("device_id"), "thermostats");
    }

    /** After a command: the list entry, a history point and a log line. */
    private JsonObject heaterChanged(Request request, Owned owned, String what) {
        Heater heater = heater(owned.device);
        heater.writeTo(owned.device);
        addHistory(owned.id(), now(), heater.temperature, heater.target(), heater.ratePower * heater.heatState() / 100f, heater.kwh);
        log(request.account, owned.device, what);
        return code(200, what);
    }

    /** {device_id, target_temp 5..35}: also switches the heater to manual mode. */
    private JsonObject targetTemperature(Request request) {
        Owned owned = thermostat(request);
        float target = request.number("target_temp", Float.NaN);
        if (!(target >= 5 && target <= 35)) {
            return code(400, "target temperature must be 5..35");
        }
        Heater heater = heater(owned.device);
        heater.target = target;
        heater.mode = "manu";
        return heaterChanged(request, owned, "target temperature " + target);
    }

    /** {device_id, schema: auto | manu | ecq}. */
    private JsonObject mode(Request request) {
        Owned owned = thermostat(request);
        String mode = request.string("schema");
        if (!Arrays.asList(MODES).contains(mode)) {
            return code(400, "schema must be auto, manu or ecq");
        }
        heater(owned.device).mode = mode;
        return heaterChanged(request, owned, "mode " + mode);
    }

    /** {device_id, childlock | childprotect | on_off: 0 or 1}. */
    private JsonObject heaterFlag(Request request, String field) {
        Owned owned = thermostat(request);
        int value = request.integer(field, -1);
        Heater heater = heater(owned.device);
        if (value != 0 && value != 1) {
            return code(400, field + " must be 0 or 1");
        }
        if ("childlock".equals(field)) {
            heater.childlock = value;
        } else if ("childprotect".equals(field)) {
            if (heater.childprotectSupport != 1) {
                return code(400, "child protection not supported");
            }
            heater.childprotect = value;
        } else {
            heater.onOff = value;
        }
        return heaterChanged(request, owned, field + " " + value);
    }

    /** schema/get: {schema: {device_id, schema_data: [Monday .. Sunday]}}. */
    private JsonObject schema(Request request) {
        Owned owned = thermostat(request);
        JsonArray week = new JsonArray();
        for (JsonObject day : heater(owned.device).week) {
            week.add(day.deepCopy());
        }
        JsonObject schema = new JsonObject();
        schema.addProperty("device_id", owned.id());
        schema.add("schema_data", week);
        JsonObject answer = code(200, "success");
        answer.add("schema", schema);
        return answer;
    }

    /** {device_id, day 1 (Monday) .. 7, schema: PlanModel}. */
    private JsonObject modifySchema(Request request) {
        Owned owned = thermostat(request);
        int day = request.integer("day", 0);
        JsonObject schema = request.object("schema");
        if (day < 1 || day > 7 || schema == null) {
            return code(400, "day 1..7 and schema are required");
        }
        float[] slots = new float[12];
        for (int slot = 1; slot <= 4; slot++) {
            int hour = integer(schema, "hour" + slot, -1);
            int minute = integer(schema, "minute" + slot, -1);
            float temperature = number(schema, "temperature" + slot, Float.NaN);
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || !(temperature >= 5 && temperature <= 35)) {
                return code(400, "slot " + slot + " needs hour 0..23, minute 0..59, temperature 5..35");
            }
            slots[3 * slot - 3] = hour;
            slots[3 * slot - 2] = minute;
            slots[3 * slot - 1] = temperature;
        }
        heater(owned.device).week[day - 1] = Heater.plan(slots);
        return heaterChanged(request, owned, "plan of day " + day);
    }

    /** setdefault: plan, target 20, child lock and protection off, energy and history cleared. */
    private JsonObject heaterDefaults(Request request) {
        Owned owned = thermostat(request);
        Heater heater = heater(owned.device);
        heater.defaults(20);
        heater.mode = "manu";
        history.remove(owned.id());
        heater.writeTo(owned.device);
        log(request.account, owned.device, "reset to defaults");
        return code(200, "reset to defaults");
    }

    void setRoomTemperature(String id, float celsius) {
        Owned owned = anywhere(id);
        if (owned != null) {
            heater(owned.device).temperature = celsius;
            heater(owned.device).writeTo(owned.device);
        }
    }

    JsonObject heaterDetail(String id) {
        Owned owned = anywhere(id);
        return owned == null ? null : heater(owned.device).detail();
    }

    JsonObject heaterPlan(String id, int day) {
        Owned owned = anywhere(id);
        return owned == null ? null : heater(owned.device).week[day - 1].deepCopy();
    }

    // ---------------------------------------------------------------- curtain

    /**
     * A curtain's position 0 (closed) .. 100 (open). It moves at 100 / trip_time per second, or
     * at once when the device has no trip_time.
     */
    static final class Curtain {
        float from;
        float to;
        long since;
        final int tripSeconds;

        Curtain(JsonObject device) {
            from = to = Math.max(0, Math.min(100, integer(device, "status", 0)));
            tripSeconds = integer(device, "trip_time", 0);
        }

        int status(long now) {
            if (tripSeconds <= 0 || from == to) {
                return Math.round(to);
            }
            float moved = (now - since) / 1000f * 100f / tripSeconds;
            return Math.round(to > from ? Math.min(to, from + moved) : Math.max(to, from - moved));
        }

        void moveTo(float target, long now) {
            from = status(now);
            to = target;
            since = now;
        }
    }

    private Curtain curtain(JsonObject device) {
        return curtains.computeIfAbsent(str(device, "device_id"), id -> new Curtain(device));
    }

    private Owned curtainOf(Request request) {
        return commandable(request.account, request.string("curtain_id"), "curtains");
    }

    private JsonObject curtainAnswer(Curtain curtain) {
        JsonObject answer = code(200, "success");
        answer.addProperty("status", curtain.status(now()));
        return answer;
    }

    /** open (100), close (0), control {status 0..100}. */
    private JsonObject moveCurtain(Request request, float target, String what) {
        Owned owned = curtainOf(request);
        if (!(target >= 0 && target <= 100)) {
            return code(400, "status must be 0..100");
        }
        curtain(owned.device).moveTo(target, now());
        owned.device.addProperty("status", curtain(owned.device).status(now()));
        log(request.account, owned.device, what + " to " + Math.round(target));
        return curtainAnswer(curtain(owned.device));
    }

    /** Stops where the curtain is now and answers that status. */
    private JsonObject stopCurtain(Request request) {
        Owned owned = curtainOf(request);
        Curtain curtain = curtain(owned.device);
        curtain.moveTo(curtain.status(now()), now());
        owned.device.addProperty("status", curtain.status(now()));
        log(request.account, owned.device, "stopped at " + curtain.status(now()));
        return curtainAnswer(curtain);
    }

    int curtainStatus(String id) {
        Owned owned = anywhere(id);
        return owned == null ? -1 : curtain(owned.device).status(now());
    }

    // ---------------------------------------------------------------- scene actions

    /** The actions scene/get_action offers for a device type; "控制" (position) is last. */
    static JsonArray actions(String type) {
        String[][] table;
        if ("heater".equals(type)) {
            table = new String[][] {{"Turn on", "on", ""}, {"Turn off", "off", ""}, {"Plan mode", "auto", ""},
                    {"Manual mode", "manu", ""}, {"Energy-saving mode", "ecq", ""}};
        } else if ("cloth_curtain".equals(type) || "roller_blinds".equals(type)) {
            table = new String[][] {{"Open", "open", "100"}, {"Close", "close", "0"}, {"Stop", "stop", ""},
                    {"控制", "control", ""}};
        } else if ("light_switch_channel".equals(type)) {
            table = new String[][] {{"Turn on", "open", "1"}, {"Turn off", "close", "0"}};
        } else if ("lock".equals(type)) {
            table = new String[0][];
        } else {
            return null;
        }
        JsonArray actions = new JsonArray();
        for (String[] row : table) {
            JsonObject action = new JsonObject();
            action.addProperty("exe_name", row[0]);
            action.addProperty("exe_action", row[1]);
            action.addProperty("exe_data", row[2]);
            actions.add(action);
        }
        return actions;
    }

    /** Runs one scene action as the account; false when the device is not usable or the action unknown. */
    boolean perform(Account account, String deviceId, String action, String data) {
        Owned owned;
        try {
            owned = commandable(account, deviceId, "thermostats", "curtains", "switch_channel");
        } catch (RestServer.Refused refused) {
            return false;
        }
        String what = "scene: " + action;
        if ("thermostats".equals(owned.list)) {
            Heater heater = heater(owned.device);
            if ("on".equals(action) || "off".equals(action)) {
                heater.onOff = "on".equals(action) ? 1 : 0;
            } else if (Arrays.asList(MODES).contains(action)) {
                heater.mode = action;
            } else {
                return false;
            }
            heater.writeTo(owned.device);
        } else if ("curtains".equals(owned.list)) {
            Curtain curtain = curtain(owned.device);
            float target = "open".equals(action) ? 100 : "close".equals(action) ? 0
                    : "stop".equals(action) ? curtain.status(now()) : "control".equals(action) ? parse(data) : Float.NaN;
            if (!(target >= 0 && target <= 100)) {
                return false;
            }
            curtain.moveTo(target, now());
        } else if ("open".equals(action) || "close".equals(action)) {
            owned.device.addProperty("status", "open".equals(action) ? 1 : 0);
        } else {
            return false;
        }
        log(account, owned.device, what);
        return true;
    }

    private static float parse(String number) {
        try {
            return Float.parseFloat(number);
        } catch (RuntimeException e) {
            return Float.NaN;
        }
    }

    // ---------------------------------------------------------------- operate log, heater history

    void log(Account by, JsonObject device, String content) {
        log(by, device, content, now());
    }

    void log(Account by, JsonObject device, String content, long millis) {
        JsonObject entry = new JsonObject();
        entry.addProperty("device_id", str(device, "device_id"));
        entry.addProperty("device_name", str(device, "tag"));
        entry.addProperty("content", content);
        entry.addProperty("phone", by.phone);
        entry.addProperty("millis", millis);
        operateLog.add(entry);
    }

    List<JsonObject> log(String deviceId) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject entry : operateLog) {
            if (entry.get("device_id").getAsString().equals(deviceId)) {
                entries.add(entry.deepCopy());
            }
        }
        return entries;
    }

    /** {device_id, page_num (from 1), page_size}: newest first; data_total counts every entry. */
    private JsonObject operateLogPage(Request request) {
        Owned owned = usable(request.account, request.string("device_id"), false, LISTS);
        List<JsonObject> entries = log(owned.id());
        Collections.reverse(entries);
        JsonArray data = new JsonArray();
        for (JsonObject entry : page(entries, request)) {
            JsonObject item = new JsonObject();
            item.addProperty("time", gmt(entry.get("millis").getAsLong()));
            item.addProperty("device_name", str(entry, "device_name"));
            item.addProperty("content", str(entry, "content"));
            item.addProperty("phone", str(entry, "phone"));
            data.add(item);
        }
        JsonObject answer = ok(data);
        answer.addProperty("data_total", entries.size());
        return answer;
    }

    void addHistory(String id, long millis, float temperature, float target, float power, float kwh) {
        JsonObject point = new JsonObject();
        point.addProperty("millis", millis);
        point.addProperty("temperature", temperature);
        point.addProperty("target_temp", target);
        point.addProperty("power", power);
        point.addProperty("kwh", kwh);
        history.computeIfAbsent(id, k -> new ArrayList<>()).add(point);
    }

    /** {device_id, start_time, end_time (GMT), page_num, page_size}: the heater's points, oldest first. */
    private JsonObject heaterHistory(Request request) {
        Owned owned = usable(request.account, request.string("device_id"), false, "thermostats");
        long start = parseGmt(request.string("start_time"), Long.MIN_VALUE);
        long end = parseGmt(request.string("end_time"), Long.MAX_VALUE);
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject point : history.getOrDefault(owned.id(), new ArrayList<>())) {
            long at = point.get("millis").getAsLong();
            if (at >= start && at <= end) {
                points.add(point);
            }
        }
        points.sort((a, b) -> Long.compare(a.get("millis").getAsLong(), b.get("millis").getAsLong()));
        JsonArray data = new JsonArray();
        for (JsonObject point : page(points, request)) {
            JsonObject item = point.deepCopy();
            item.remove("millis");
            item.addProperty("time", gmt(point.get("millis").getAsLong()));
            data.add(item);
        }
        return ok(data);
    }

    /** The page page_num (from 1) of page_size items; everything when page_size is not given. */
    private static List<JsonObject> page(List<JsonObject> items, Request request) {
        int size = request.integer("page_size", 0);
        int number = Math.max(1, request.integer("page_num", 1));
        if (size <= 0) {
            return items;
        }
        int from = Math.min(items.size(), (number - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }
}
