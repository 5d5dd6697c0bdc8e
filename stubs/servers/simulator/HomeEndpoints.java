package simulator;

import static simulator.RestServer.blank;
import static simulator.RestServer.code;
import static simulator.RestServer.gmt;
import static simulator.RestServer.integer;
import static simulator.RestServer.ok;
import static simulator.RestServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import simulator.RestServer.Account;
import simulator.RestServer.Endpoint;
import simulator.RestServer.Request;
import simulator.RestServer.Share;

/**
 * The home side of {@link RestServer}: an account's groups, its scenes (four recommended ones and
 * its own, run action by action on the devices with their delay steps), the devices it shares with
 * other accounts, and its messages. Endpoints run under the server's lock.
 */
final class HomeEndpoints {
    private final RestServer server;
    private final DeviceEndpoints devices;

    HomeEndpoints(RestServer server, DeviceEndpoints devices, Map<String, Endpoint> endpoints) {
        this.server = server;
        this.devices = devices;
        endpoints.put("group/get", this::groups);
        endpoints.put("group/add", this::createGroup);
        endpoints.put("group/modify", this::modifyGroup);
        endpoints.put("group/delete", this::deleteGroup);

        endpoints.put("scene/get", this::scenes);
        endpoints.put("scene/add", this::createScene);
        endpoints.put("scene/modify", this::modifyScene);
        endpoints.put("scene/delete", this::deleteScene);
        endpoints.put("scene/use", this::executeScene);
        endpoints.put("scene/get_action", this::sceneActions);

        endpoints.put("login_after/share/share_devices", this::shareDevices);
        endpoints.put("login_after/share/get_share_account", this::shareAccounts);
        endpoints.put("login_after/share/get_devices", this::sharedDevices);
        endpoints.put("login_after/share/devices/delete", this::cancelShare);

        endpoints.put("login_after/message/get", this::messages);
        endpoints.put("login_after/message/read", this::readMessage);
        endpoints.put("login_after/message/all_read", this::readAllMessages);
        endpoints.put("login_after/message/delete", this::deleteMessage);
        endpoints.put("login_after/message/delete_all", this::deleteAllMessages);
    }

    // ---------------------------------------------------------------- groups

    /** group/get: {groups: [{group_id, group_name, group_devices, group_sort}]}. */
    private JsonObject groups(Request request) {
        JsonArray groups = new JsonArray();
        request.account.groups.forEach(g -> groups.add(g.deepCopy()));
        JsonObject answer = code(200, "success");
        answer.add("groups", groups);
        return answer;
    }

    /** {group: {group_name, group_devices, group_sort}}: names are unique in the account. */
    private JsonObject createGroup(Request request) {
        JsonObject group = request.object("group");
        String name = str(group, "group_name");
        if (blank(name)) {
            return code(400, "group_name is required");
        }
        if (groupNamed(request.account, name) != null) {
            return code(400, "group name already used");
        }
        String devices = str(group, "group_devices");
        addGroup(request.account, name, devices == null ? "" : devices, integer(group, "group_sort", 0));
        return code(200, "group created");
    }

    String addGroup(Account account, String name, String deviceIds, int sort) {
        JsonObject group = new JsonObject();
        group.addProperty("group_id", server.nextId());
        group.addProperty("group_name", name);
        group.addProperty("group_devices", deviceIds);
        group.addProperty("group_sort", sort);
        account.groups.add(group);
        return str(group, "group_id");
    }

    /** {group: {group_id, group_name, group_sort, group_devices}}: the fields given replace the group's. */
    private JsonObject modifyGroup(Request request) {
        JsonObject changes = request.object("group");
        JsonObject group = find(request.account.groups, "group_id", str(changes, "group_id"));
        if (group == null) {
            return code(400, "no such group");
        }
        String name = str(changes, "group_name");
        JsonObject named = blank(name) ? null : groupNamed(request.account, name);
        if (named != null && named != group) {
            return code(400, "group name already used");
        }
        if (!blank(name)) {
            group.addProperty("group_name", name);
        }
        if (str(changes, "group_devices") != null) {
            group.addProperty("group_devices", str(changes, "group_devices"));
        }
        if (changes.has("group_sort")) {
            group.addProperty("group_sort", integer(changes, "group_sort", 0));
        }
        return code(200, "group saved");
    }

    /** {group_id}. */
    private JsonObject deleteGroup(Request request) {
        JsonObject group = find(request.account.groups, "group_id", request.string("group_id"));
        if (group == null) {
            return code(400, "no such group");
        }
        request.account.groups.remove(group);
        return code(200, "group deleted");
    }

    private static JsonObject groupNamed(Account account, String name) {
        return find(account.groups, "group_name", name);
    }

    private static JsonObject find(List<JsonObject> items, String field, String value) {
        for (JsonObject item : items) {
            if (value != null && value.equals(str(item, field))) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- scenes

    /** scene/get: {scenes: {sys_scenes, custom_scenes}}. */
    private JsonObject scenes(Request request) {
        JsonObject scenes = new JsonObject();
        scenes.add("sys_scenes", copies(request.account.sysScenes));
        scenes.add("custom_scenes", copies(request.account.customScenes));
        JsonObject answer = code(200, "success");
        answer.add("scenes", scenes);
        return answer;
    }

    private static JsonArray copies(List<JsonObject> items) {
        JsonArray copies = new JsonArray();
        items.forEach(i -> copies.add(i.deepCopy()));
        return copies;
    }

    /** {scene: {scene_name, scene_content: [{op_type exe|delay, exe_device_id, exe_action, exe_data, time}]}}. */
    private JsonObject createScene(Request request) {
        JsonObject scene = request.object("scene");
        if (blank(str(scene, "scene_name"))) {
            return code(400, "scene_name is required");
        }
        addScene(request.account, str(scene, "scene_name"), RestServer.array(scene, "scene_content"));
        return code(200, "scene created");
    }

    String addScene(Account account, String name, JsonArray content) {
        JsonObject scene = new JsonObject();
        scene.addProperty("scene_id", server.nextId());
        scene.addProperty("scene_no", String.valueOf(account.customScenes.size() + 1));
        scene.addProperty("scene_name", name);
        scene.add("scene_content", content == null ? new JsonArray() : content.deepCopy());
        account.customScenes.add(scene);
        return str(scene, "scene_id");
    }

    /** {scene: {scene_id, scene_name, scene_content}}: a custom or recommended scene's new name and actions. */
    private JsonObject modifyScene(Request request) {
        JsonObject changes = request.object("scene");
        JsonObject scene = scene(request.account, str(changes, "scene_id"));
        if (scene == null) {
            return code(400, "no such scene");
        }
        if (!blank(str(changes, "scene_name"))) {
            scene.addProperty("scene_name", str(changes, "scene_name"));
        }
        JsonArray content = RestServer.array(changes, "scene_content");
        if (content != null) {
            scene.add("scene_content", content.deepCopy());
        }
        return code(200, "scene saved");
    }

    /** {scene_id}: custom scenes only; the recommended ones stay. */
    private JsonObject deleteScene(Request request) {
        JsonObject scene = find(request.account.customScenes, "scene_id", request.string("scene_id"));
        if (scene == null) {
            return code(400, "no such custom scene");
        }
        request.account.customScenes.remove(scene);
        return code(200, "scene deleted");
    }

    private static JsonObject scene(Account account, String id) {
        JsonObject scene = find(account.sysScenes, "scene_id", id);
        return scene != null ? scene : find(account.customScenes, "scene_id", id);
    }

    /** {scene_id}: runs the actions in order; a delay step (time in minutes) holds back the rest. */
    private JsonObject executeScene(Request request) {
        JsonObject scene = scene(request.account, request.string("scene_id"));
        if (scene == null) {
            return code(400, "no such scene");
        }
        JsonArray steps = RestServer.array(scene, "scene_content");
        if (steps == null || steps.size() == 0) {
            return code(400, "the scene has no actions");
        }
        int done = run(request.account, steps.deepCopy(), 0);
        return code(200, "scene started, " + done + " actions done at once");
    }

    /** Runs steps from {@code from} until a delay; answers how many actions were done. */
    private int run(Account account, JsonArray steps, int from) {
        int done = 0;
        for (int i = from; i < steps.size(); i++) {
            JsonObject step = steps.get(i).getAsJsonObject();
            if ("delay".equals(str(step, "op_type"))) {
                float minutes = RestServer.number(step, "time", 0);
                int next = i + 1;
                server.later((long) (minutes * server.sceneMinuteMillis), () -> run(account, steps, next));
                return done;
            }
            if (devices.perform(account, str(step, "exe_device_id"), str(step, "exe_action"), str(step, "exe_data"))) {
                done++;
            }
        }
        return done;
    }

    /** {type}: a device type's actions: {data: [{exe_name, exe_action, exe_data}]}. */
    private JsonObject sceneActions(Request request) {
        JsonArray actions = DeviceEndpoints.actions(request.string("type"));
        return actions == null ? code(400, "unknown device type") : ok(actions);
    }

    // ---------------------------------------------------------------- shares

    /**
     * {phone, share_account, devices: [{device_id, gate_id, device_type}]}: the account's own
     * devices go to share_account; 20007 when some of them were already shared with it.
     */
    private JsonObject shareDevices(Request request) {
        Account owner = request.account;
        Account target = server.accounts.get(request.string("share_account"));
        JsonArray list = request.array("devices");
        if (target == null || target == owner) {
            return code(400, "no such account to share with");
        }
        if (list == null || list.size() == 0) {
            return code(400, "no devices");
        }
        int added = 0;
        int already = 0;
        for (JsonElement e : list) {
            String id = str(e.getAsJsonObject(), "device_id");
            if (devices.owned(owner, id) == null) {
                continue;
            }
            if (shared(owner, target, id) != null) {
                already++;
            } else {
                server.shares.add(new Share(owner, target, id));
                added++;
            }
        }
        if (already > 0) {
            return code(20007, already + " devices were already shared, " + added + " shared now");
        }
        return added > 0 ? code(200, "shared") : code(400, "none of these devices is this account's");
    }

    private Share shared(Account owner, Account target, String id) {
        for (Share share : server.shares) {
            if (share.owner == owner && share.target == target && share.deviceId.equals(id)) {
                return share;
            }
        }
        return null;
    }

    /** The accounts this account shares with: {data: [{share_account, share_user_id}]}. */
    private JsonObject shareAccounts(Request request) {
        Set<Account> targets = new LinkedHashSet<>();
        for (Share share : server.shares) {
            if (share.owner == request.account) {
                targets.add(share.target);
            }
        }
        JsonArray data = new JsonArray();
        for (Account target : targets) {
            JsonObject item = new JsonObject();
            item.addProperty("share_account", target.phone);
            item.addProperty("share_user_id", target.phone);
            data.add(item);
        }
        return ok(data);
    }

    /** {share_user_id}: the devices shared with that account: {data: [{tag, device_id, device_type}]}. */
    private JsonObject sharedDevices(Request request) {
        Account target = server.accounts.get(request.string("share_user_id"));
        JsonArray data = new JsonArray();
        for (Share share : server.shares) {
            DeviceEndpoints.Owned owned = share.owner == request.account && share.target == target
                    ? devices.owned(share.owner, share.deviceId) : null;
            if (owned != null) {
                JsonObject item = new JsonObject();
                item.addProperty("tag", str(owned.device, "tag"));
                item.addProperty("device_id", owned.id());
                item.addProperty("device_type", str(owned.device, "device_type"));
                data.add(item);
            }
        }
        return ok(data);
    }

    /** {share_user_id (or share_account), is_all, device_id}: ends every share with the account, or one. */
    private JsonObject cancelShare(Request request) {
        String targetId = blank(request.string("share_user_id")) ? request.string("share_account") : request.string("share_user_id");
        Account target = server.accounts.get(targetId);
        boolean all = RestServer.flag(request.data, "is_all", false);
        String id = request.string("device_id");
        boolean removed = server.shares.removeIf(s -> s.owner == request.account && s.target == target
                && (all || s.deviceId.equals(id)));
        return removed ? code(200, "share cancelled") : code(400, "no such share");
    }

    // ---------------------------------------------------------------- messages

    String addMessage(Account account, int type, String title, String subtitle, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("message_id", server.nextId());
        message.addProperty("message_type", type);
        message.addProperty("is_read", false);
        message.addProperty("message_title", title);
        message.addProperty("message_subtitle", subtitle);
        message.addProperty("message_content", content);
        message.addProperty("time", gmt(DeviceEndpoints.now()));
        account.messages.add(message);
        return str(message, "message_id");
    }

    private static List<JsonObject> ofType(Account account, int type) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : account.messages) {
            if (integer(message, "message_type", -1) == type) {
                messages.add(message);
            }
        }
        return messages;
    }

    /** {message_type 0 system | 1 device}: {messages: [...]}, newest first. */
    private JsonObject messages(Request request) {
        JsonArray messages = new JsonArray();
        List<JsonObject> ofType = ofType(request.account, request.integer("message_type", -1));
        for (int i = ofType.size() - 1; i >= 0; i--) {
            messages.add(ofType.get(i).deepCopy());
        }
        JsonObject answer = code(200, "success");
        answer.add("messages", messages);
        return answer;
    }

    /** {message_id, is_read "true"}. */
    private JsonObject readMessage(Request request) {
        JsonObject message = find(request.account.messages, "message_id", request.string("message_id"));
        if (message == null) {
            return code(400, "no such message");
        }
        message.addProperty("is_read", RestServer.flag(request.data, "is_read", true));
        return code(200, "success");
    }

    /** {message_type, is_read "true"}: every message of the type. */
    private JsonObject readAllMessages(Request request) {
        boolean read = RestServer.flag(request.data, "is_read", true);
        ofType(request.account, request.integer("message_type", -1)).forEach(m -> m.addProperty("is_read", read));
        return code(200, "success");
    }

    /** {message_id}. */
    private JsonObject deleteMessage(Request request) {
        JsonObject message = find(request.account.messages, "message_id", request.string("message_id"));
        if (message == null) {
            return code(400, "no such message");
        }
        request.account.messages.remove(message);
        return code(200, "message deleted");
    }

    /** {message_type}: every message of the type. */
    private JsonObject deleteAllMessages(Request request) {
        request.account.messages.removeAll(ofType(request.account, request.integer("message_type", -1)));
        return code(200, "messages deleted");
    }
}
