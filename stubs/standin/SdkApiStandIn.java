/*
 * STAND-IN, not the real thing: the marketing SDK's API server (sdk-api.example) cannot be had.
 * It answers what app.ApiService asks, on the StandInServer core, and keeps the devices, events and
 * messages it is given: devices with their fields and attributes, the events each device sends, and
 * the in-app messages of the app's stream (given with give(message)) with each device's read and
 * deleted ones.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class SdkApiStandIn {

    public static final String HOST = "sdk-api.example";

    private static final Map<String, JSONObject> sDevices = new LinkedHashMap<>();
    private static final Map<String, List<JSONObject>> sEvents = new LinkedHashMap<>();
    private static final Map<String, Set<String>> sRead = new LinkedHashMap<>();
    private static final Map<String, Set<String>> sDeleted = new LinkedHashMap<>();
    private static final List<JSONObject> sMessages = new ArrayList<>();

    private SdkApiStandIn() {
    }

    /** Starts the stand-in server (once) and answers for the SDK's API host on it. */
    public static void start() throws Exception {
        StandInServer.start().route(HOST, "/v1/", SdkApiStandIn::handle);
    }

    /** Adds a message to the app's stream (as the marketing platform would). */
    public static synchronized void give(JSONObject message) {
        sMessages.add(message);
    }

    public static synchronized JSONObject device(String id) {
        return sDevices.get(id);
    }

    /** The events a device has sent, in order (each {"session": …} or tracked body). */
    public static synchronized List<JSONObject> events(String id) {
        return new ArrayList<>(sEvents.getOrDefault(id, new ArrayList<>()));
    }

    private static synchronized Reply handle(Request request) throws Exception {
        if (request.header("Authorization") == null || !request.header("Authorization").startsWith("Bearer ")) {
            return Reply.json(401, "{\"error\":\"no app key\"}");
        }
        String[] path = request.path.substring("/v1/".length()).split("/");
        JSONObject body = request.body == null || request.body.isEmpty() ? new JSONObject() : new JSONObject(request.body);
        String method = request.method;
        if (path.length == 1 && path[0].equals("devices") && method.equals("POST")) {
            String id = UUID.randomUUID().toString();
            JSONObject device = new JSONObject().put("id", id).put("attributes", new JSONObject());
            sDevices.put(id, device);
            return deviceReply(merge(device, body.getJSONObject("device"), false));
        }
        if (path.length < 2 || !path[0].equals("devices") || !sDevices.containsKey(path[1])) {
            return Reply.json(404, "{\"error\":\"no such device\"}");
        }
        String id = path[1];
        JSONObject device = sDevices.get(id);
        String what = path.length > 2 ? path[2] : "";
        String key = method + " " + what + (path.length > 3 ? "/" + (path[3].equals("read") ? "read" : "*") : "")
                + (path.length > 4 ? "/" + path[4] : "");
        switch (key) {
            case "GET ":
                return deviceReply(device);
            case "PUT ":
                return deviceReply(merge(device, body.getJSONObject("device"), false));
            case "POST ":
                return deviceReply(merge(device, body.getJSONObject("device"), true));
            case "POST clear":
                JSONArray clear = body.getJSONArray("clear");
                for (int i = 0; i < clear.length(); i++) {
                    switch (clear.getString(i)) {
                        case "custom":
                            device.put("attributes", new JSONObject());
                            break;
                        case "message_stream":
                            for (JSONObject message : sMessages) {
                                set(sDeleted, id).add(message.getString("id"));
                            }
                            break;
                        case "events":
                            sEvents.remove(id);
                            break;
                        default:
                            break;
                    }
                }
                return deviceReply(device);
            case "GET vars":
                return Reply.json(200, new JSONObject().put("vars", device.opt("vars")).toString());
            case "PUT vars":
                device.put("vars", body.opt("vars"));
                return Reply.json(200, "{}");
            case "GET messages":
                JSONArray messages = new JSONArray();
                for (JSONObject message : stream(id)) {
                    messages.put(new JSONObject(message.toString()).put("is_read", set(sRead, id).contains(message.getString("id"))));
                }
                return Reply.json(200, new JSONObject().put("unread_count", unread(id)).put("messages", messages).toString());
            case "GET message":
                JSONObject next = null;
                for (JSONObject message : stream(id)) {
                    if (next == null && !set(sRead, id).contains(message.getString("id"))) {
                        next = message;
                    }
                }
                return Reply.json(200, new JSONObject().put("unread_count", unread(id)).put("message", next == null ? JSONObject.NULL : next).toString());
            case "GET messages/*":
                for (JSONObject message : stream(id)) {
                    if (message.getString("id").equals(path[3])) {
                        return Reply.json(200, new JSONObject().put("message", message).toString());
                    }
                }
                return Reply.json(404, "{\"error\":\"no such message\"}");
            case "DELETE messages/*":
                set(sDeleted, id).add(path[3]);
                return Reply.json(200, "{}");
            case "PUT messages/read":
                JSONArray ids = body.getJSONArray("message_ids");
                for (int i = 0; i < ids.length(); i++) {
                    set(sRead, id).add(ids.getString(i));
                }
                return Reply.json(200, new JSONObject().put("unread_count", unread(id)).toString());
            case "GET unread_count":
                return Reply.json(200, new JSONObject().put("unread_count", unread(id)).toString());
            case "POST events":
            case "POST track":
            case "POST purchases":
                addEvent(id, body);
                return Reply.json(200, "{}");
            case "POST location":
                device.put("location", body.getJSONObject("location"));
                return Reply.json(200, "{}");
            default:
                return Reply.json(404, "{\"error\":\"not found\"}");
        }
    }

    /** Copies the given fields; attributes merge (a null value removes one) or, with replace, take the place of all. */
    private static JSONObject merge(JSONObject device, JSONObject fields, boolean replace) throws Exception {
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("attributes")) {
                device.put(key, fields.get(key));
                continue;
            }
            JSONObject attributes = replace ? new JSONObject() : device.getJSONObject("attributes");
            JSONObject given = fields.getJSONObject("attributes");
            for (Iterator<String> names = given.keys(); names.hasNext(); ) {
                String name = names.next();
                if (given.getJSONObject(name).isNull("value")) {
                    attributes.remove(name);
                } else {
                    attributes.put(name, given.getJSONObject(name));
                }
            }
            device.put("attributes", attributes);
        }
        return device;
    }

    private static Reply deviceReply(JSONObject device) throws Exception {
        return Reply.json(200, new JSONObject().put("device", device).toString());
    }

    private static List<JSONObject> stream(String id) throws Exception {
        List<JSONObject> stream = new ArrayList<>();
        for (JSONObject message : sMessages) {
            if (!set(sDeleted, id).contains(message.getString("id"))) {
                stream.add(message);
            }
        }
        return stream;
    }

    private static int unread(String id) throws Exception {
        int unread = 0;
        for (JSONObject message : stream(id)) {
            unread += set(sRead, id).contains(message.getString("id")) ? 0 : 1;
        }
        return unread;
    }

    private static Set<String> set(Map<String, Set<String>> sets, String id) {
        return sets.computeIfAbsent(id, k -> new HashSet<>());
    }

    private static void addEvent(String id, JSONObject event) {
        sEvents.computeIfAbsent(id, k -> new ArrayList<>()).add(event);
    }
}
