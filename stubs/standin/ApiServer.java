/*
 * STAND-IN, not the real thing: the app's own server (https://api.example/api/v3/ and
 * https://web-service.example/api/v3/, one service under two names) cannot be had here. This small
 * replacement answers on the StandInServer core and does the work for real, in memory: it keeps users
 * (sign-up, sign-in checking the password and returning a token, password reset and change), checks
 * X-User-Email/X-User-Token on user calls, serves the content it holds under the models' @Api paths
 * (paging, deltas by the last-updated header, tombstones for removed records), and stores the users'
 * states, purchase receipts, profile states and discussion posts and serves them back. Each user has each
 * certification of the content, its credits worked out from the answers the user uploaded.
 * Runs load the content from stubs/standin/content.json; tests give their own through content(json).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class ApiServer {
    public static final String[] HOSTS = {"api.example", "web-service.example"};
    public static final String ROOT = "/api/v3/";

    // the request headers as the app names them (res/values/network_strings.xml)
    static final String HEADER_EMAIL = "X-User-Email";
    static final String HEADER_TOKEN = "X-User-Token";
    static final String HEADER_LAST_UPDATED_AT = "X-HLT-Last-Updated-At";
    static final String HEADER_PAGING = "X-HLT-Paging";

    /** The paths under which each user's own records are kept (the state models' @Api paths). */
    static final Set<String> STATE_PATHS = new HashSet<>(Arrays.asList("flashcard_states", "category_states",
            "topic_states", "asset_association_states", "notes", "highlights", "user_quizzes", "user_states",
            "purchase_receipts", "bookmarks", "questions_answered_count_states"));

    private static final String UNAUTHORIZED = "You need to sign in or sign up before continuing.";

    /** A record and the time (epoch seconds) it last changed. */
    private static final class Stamped {
        final JsonObject record;
        final long stamp;

        Stamped(JsonObject record, long stamp) {
            this.record = record;
            this.stamp = stamp;
        }
    }

    private static ApiServer sInstance;

    private final Map<String, Map<Integer, Stamped>> mContent = new HashMap<>();
    private final Map<String, JsonObject> mUsers = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, String> mResetTokens = new HashMap<>();
    private final Map<Integer, Map<String, List<Stamped>>> mStates = new HashMap<>();
    private final Map<Integer, JsonObject> mProfiles = new HashMap<>();
    private final List<JsonObject> mDiscussions = new ArrayList<>();
    private final Map<String, Integer> mUserCertificationIds = new HashMap<>();
    private int mNextId = 1;

    private ApiServer() {
    }

    /** Starts the stand-in (once per process) with the content of stubs/standin/content.json. */
    public static synchronized ApiServer start() throws Exception {
        if (sInstance == null) {
            ApiServer server = new ApiServer();
            StandInServer core = StandInServer.start();
            for (String host : HOSTS) {
                core.route(host, ROOT, server::handle);
            }
            server.content(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.content",
                    "stubs/standin/content.json"))), StandardCharsets.UTF_8));
            sInstance = server;
        }
        return sInstance;
    }

    /**
     * Makes {@code json} ({"path": [records with "id"], ...}) the content the server holds. Records that
     * are new or changed get the current time; records that are gone are kept as tombstones for deltas.
     */
    public synchronized ApiServer content(String json) {
        long now = now();
        JsonObject given = JsonParser.parseString(json).getAsJsonObject();
        Set<String> paths = new HashSet<>(mContent.keySet());
        paths.addAll(given.keySet());
        for (String path : paths) {
            Map<Integer, Stamped> records = mContent.computeIfAbsent(path, p -> new TreeMap<>());
            Map<Integer, JsonObject> wanted = new HashMap<>();
            if (given.has(path)) {
                for (JsonElement element : given.getAsJsonArray(path)) {
                    wanted.put(element.getAsJsonObject().get("id").getAsInt(), element.getAsJsonObject());
                }
            }
            for (Map.Entry<Integer, Stamped> entry : new ArrayList<>(records.entrySet())) {
                if (!wanted.containsKey(entry.getKey()) && !isDeleted(entry.getValue().record)) {
                    JsonObject tombstone = new JsonObject();
                    tombstone.addProperty("id", entry.getKey());
                    tombstone.addProperty("deleted", true);
                    records.put(entry.getKey(), new Stamped(tombstone, now));
                }
            }
            for (Map.Entry<Integer, JsonObject> entry : wanted.entrySet()) {
                Stamped old = records.get(entry.getKey());
                if (old == null || !old.record.equals(entry.getValue())) {
                    records.put(entry.getKey(), new Stamped(entry.getValue().deepCopy(), now));
                }
            }
        }
        return this;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Routing
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private synchronized StandInServer.Reply handle(StandInServer.Request request) {
        String path = request.path.substring(ROOT.length()).replaceAll("/+$", "");
        JsonElement parsed = request.body == null || request.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(request.body);
        String method = request.method;

        if (path.equals("users/sign_in") && method.equals("POST")) {
            return signIn(unwrap(parsed, "user"));
        } else if (path.equals("users/password") && method.equals("POST")) {
            return requestPasswordReset(unwrap(parsed, "user"));
        } else if (path.equals("users/password") && method.equals("PUT")) {
            return resetPassword(unwrap(parsed, "user"));
        } else if (path.equals("users") && method.equals("POST")) {
            return signUp(unwrap(parsed, "user"));
        } else if (path.equals("user_certifications") && method.equals("GET")) {
            return list(request, userCertifications(authenticate(request)), path);
        }

        boolean userCall = path.equals("users") || path.equals("user_profile") || path.equals("discussions")
                || path.equals("flashcard_meta_data") || STATE_PATHS.contains(path);
        if (!userCall) {
            return method.equals("GET") ? list(request, mContent.getOrDefault(path, new TreeMap<>()).values(), path)
                    : error(405, "Method not allowed");
        }
        JsonObject user = authenticate(request);
        if (user == null) {
            return error(401, UNAUTHORIZED);
        }
        int userId = user.get("id").getAsInt();
        if (path.equals("users")) {
            if (method.equals("PUT")) {
                for (Map.Entry<String, JsonElement> field : unwrap(parsed, "user").entrySet()) {
                    if (!Arrays.asList("id", "email", "password", "authentication_token").contains(field.getKey())) {
                        user.add(field.getKey(), field.getValue());
                    }
                }
            }
            return ok(200, user);
        } else if (path.equals("user_profile")) {
            JsonObject profile = mProfiles.computeIfAbsent(userId, id -> new JsonObject());
            if (!method.equals("GET")) {
                unwrap(parsed, "user_profile").entrySet().forEach(field -> profile.add(field.getKey(), field.getValue()));
            }
            JsonObject reply = new JsonObject();
            reply.add("user_profile", profile);
            return ok(200, reply);
        } else if (path.equals("discussions")) {
            return method.equals("POST") ? postDiscussion(user, unwrap(parsed, "discussion")) : discussions(request);
        } else if (path.equals("flashcard_meta_data")) {
            return flashcardMetaData(request);
        }

        List<Stamped> states = mStates.computeIfAbsent(userId, id -> new HashMap<>()).computeIfAbsent(path, p -> new ArrayList<>());
        switch (method) {
            case "GET":
                return list(request, states, path);
            case "DELETE":
                states.clear();
                return ok(200, new JsonObject());
            default:
                JsonArray stored = new JsonArray();
                for (JsonElement element : records(parsed, path)) {
                    JsonObject record = element.getAsJsonObject().deepCopy();
                    record.addProperty("user_id", userId);
                    String key = record.has("id") ? "id" : record.has("mobile_created_at") ? "mobile_created_at" : null;
                    states.removeIf(old -> key != null && record.get(key).equals(old.record.get(key)));
                    states.add(new Stamped(record, now()));
                    stored.add(record);
                }
                return ok(201, page(stored, stored.size()));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Users
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private StandInServer.Reply signUp(JsonObject fields) {
        String email = string(fields, "email").toLowerCase().trim();
        String password = string(fields, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(422, "Email is invalid");
        } else if (mUsers.containsKey(email)) {
            return error(422, "Email has already been taken");
        } else if (password.length() < 8) {
            return error(422, "Password is too short (minimum is 8 characters)");
        }
        JsonObject user = fields.deepCopy();
        user.remove("password");
        user.addProperty("id", mNextId++);
        user.addProperty("email", email);
        user.addProperty("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        mUsers.put(email, user);
        mPasswords.put(email, password);
        return ok(201, user);
    }

    private StandInServer.Reply signIn(JsonObject fields) {
        String email = string(fields, "email").toLowerCase().trim();
        if (!mUsers.containsKey(email) || !mPasswords.get(email).equals(string(fields, "password"))) {
            return error(401, "Invalid email or password.");
        }
        return ok(200, mUsers.get(email));
    }

    /** Sends (here: logs) the reset instructions with a one-time token for the password change. */
    private StandInServer.Reply requestPasswordReset(JsonObject fields) {
        String email = string(fields, "email").toLowerCase().trim();
        if (!mUsers.containsKey(email)) {
            return error(404, "Email not found");
        }
        String token = UUID.randomUUID().toString();
        mResetTokens.put(token, email);
        System.out.println("standin mail to " + email + ": reset_password_token=" + token);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "You will receive an email with instructions on how to reset your password in a few minutes.");
        return ok(201, reply);
    }

    private StandInServer.Reply resetPassword(JsonObject fields) {
        String email = mResetTokens.get(string(fields, "reset_password_token"));
        String password = string(fields, "password");
        if (email == null) {
            return error(422, "Reset password token is invalid");
        } else if (password.length() < 8) {
            return error(422, "Password is too short (minimum is 8 characters)");
        }
        mResetTokens.values().removeIf(email::equals);
        mPasswords.put(email, password);
        mUsers.get(email).addProperty("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        return ok(200, mUsers.get(email));
    }

    private JsonObject authenticate(StandInServer.Request request) {
        String email = request.header(HEADER_EMAIL);
        JsonObject user = email == null ? null : mUsers.get(email.toLowerCase().trim());
        String token = request.header(HEADER_TOKEN);
        return user != null && token != null && token.equals(string(user, "authentication_token")) ? user : null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Discussions and flashcard statistics
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private StandInServer.Reply postDiscussion(JsonObject user, JsonObject fields) {
        if (string(fields, "message").trim().isEmpty()) {
            return error(422, "Message can't be blank");
        }
        JsonObject post = fields.deepCopy();
        int id = mNextId++;
        String parentPath = "";
        for (JsonObject other : mDiscussions) {
            if (fields.has("parent_id") && !fields.get("parent_id").isJsonNull() && other.get("id").equals(fields.get("parent_id"))) {
                parentPath = string(other, "path") + "/";
            }
        }
        post.addProperty("id", id);
        post.addProperty("path", parentPath + id);
        post.add("user_id", user.get("id"));
        post.addProperty("user_first_name", string(user, "first_name"));
        post.addProperty("user_last_name", string(user, "last_name"));
        post.addProperty("created_at", now());
        post.addProperty("updated_at", now());
        mDiscussions.add(post);
        return ok(201, post);
    }

    private StandInServer.Reply discussions(StandInServer.Request request) {
        JsonArray found = new JsonArray();
        for (JsonObject post : mDiscussions) {
            if (matches(post, request.query, "resource_type") && matches(post, request.query, "resource_id")) {
                found.add(post);
            }
        }
        return ok(200, page(found, found.size()));
    }

    /** How often a flashcard was answered, and correctly, and how often each answer was picked, by all users. */
    private StandInServer.Reply flashcardMetaData(StandInServer.Request request) {
        int answered = 0;
        int correct = 0;
        Map<Integer, Integer> picks = new LinkedHashMap<>();
        for (Map<String, List<Stamped>> userStates : mStates.values()) {
            for (Stamped state : userStates.getOrDefault("flashcard_states", new ArrayList<>())) {
                if (!matches(state.record, request.query, "flashcard_id") || isDeleted(state.record)) {
                    continue;
                }
                answered++;
                correct += isCorrect(state.record) ? 1 : 0;
                if (state.record.has("answer_ids")) {
                    for (JsonElement answerId : state.record.getAsJsonArray("answer_ids")) {
                        picks.merge(answerId.getAsInt(), 1, Integer::sum);
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("num_answered", answered);
        reply.addProperty("num_answered_correctly", correct);
        JsonArray stats = new JsonArray();
        for (Map.Entry<Integer, Integer> pick : picks.entrySet()) {
            JsonObject stat = new JsonObject();
            stat.addProperty("answer_id", pick.getKey());
            stat.addProperty("percentage", Math.round(100f * pick.getValue() / answered));
            stats.add(stat);
        }
        reply.add("records", stats);
        return ok(200, reply);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Certifications
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The user's certifications (none without a user), one for each certification of the content: the questions of
     * its category, delivered today, and a credit for each of them that the user's uploaded states answered right;
     * its state is 3 (continued) once the credits reach the certification's minimum, else 1.
     */
    private List<Stamped> userCertifications(JsonObject user) {
        List<Stamped> found = new ArrayList<>();
        if (user == null) {
            return found;
        }
        int userId = user.get("id").getAsInt();
        Set<String> right = new HashSet<>();
        for (Stamped state : mStates.getOrDefault(userId, new HashMap<>()).getOrDefault("flashcard_states", new ArrayList<>())) {
            if (!isDeleted(state.record) && isCorrect(state.record)) {
                right.add(string(state.record, "flashcard_id"));
            }
        }
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        for (Stamped certification : mContent.getOrDefault("certifications", new TreeMap<>()).values()) {
            if (isDeleted(certification.record)) {
                continue;
            }
            JsonArray questions = new JsonArray();
            int credits = 0;
            for (Stamped association : mContent.getOrDefault("product_associations", new TreeMap<>()).values()) {
                if (string(association.record, "asset_type").equals("Flashcard")
                        && string(association.record, "category_id").equals(string(certification.record, "category_id"))) {
                    JsonObject question = new JsonObject();
                    question.add("id", association.record.get("asset_id"));
                    question.addProperty("delivery_date", today);
                    questions.add(question);
                    credits += right.contains(string(association.record, "asset_id")) ? 1 : 0;
                }
            }
            int minimum = certification.record.has("minimum_credits_required")
                    ? certification.record.get("minimum_credits_required").getAsInt() : 0;
            int certificationId = certification.record.get("id").getAsInt();
            JsonObject record = new JsonObject();
            record.addProperty("id", mUserCertificationIds.computeIfAbsent(userId + "/" + certificationId, key -> mNextId++));
            record.addProperty("certification_id", certificationId);
            record.addProperty("number_of_earned_credits", credits);
            record.addProperty("user_certification_state", minimum > 0 && credits >= minimum ? 3 : 1);
            record.add("ase_flashcards", questions);
            found.add(new Stamped(record, now()));
        }
        return found;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Lists: deltas and paging
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * With the last-updated header (epoch seconds): the records changed since then, tombstones included;
     * without it: every record that is not deleted. With the paging header, {@code limit} records of
     * page {@code page} (from 1); {@code meta.total_records} counts all pages.
     */
    private static StandInServer.Reply list(StandInServer.Request request, Iterable<Stamped> records, String path) {
        String since = request.header(HEADER_LAST_UPDATED_AT);
        JsonArray found = new JsonArray();
        for (Stamped stamped : records) {
            if (since != null ? stamped.stamp >= Long.parseLong(since.trim()) : !isDeleted(stamped.record)) {
                found.add(stamped.record);
            }
        }
        JsonArray page = found;
        if ("true".equalsIgnoreCase(request.header(HEADER_PAGING)) && request.query.containsKey("limit")) {
            int limit = Integer.parseInt(request.query.get("limit"));
            int first = (Integer.parseInt(request.query.getOrDefault("page", "1")) - 1) * limit;
            page = new JsonArray();
            for (int i = Math.max(first, 0); i < Math.min(first + limit, found.size()); i++) {
                page.add(found.get(i));
            }
        }
        return ok(200, page(page, found.size()));
    }

    private static JsonObject page(JsonArray records, int total) {
        JsonObject reply = new JsonObject();
        reply.add("records", records);
        JsonObject meta = new JsonObject();
        meta.addProperty("total_records", total);
        reply.add("meta", meta);
        return reply;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Helpers
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** The records of an upload: a bare array, {"<path>": [...]}, {"records": [...]} or one object. */
    private static JsonArray records(JsonElement body, String path) {
        if (body.isJsonArray()) {
            return body.getAsJsonArray();
        }
        for (String key : new String[]{path, "records"}) {
            if (body.getAsJsonObject().has(key) && body.getAsJsonObject().get(key).isJsonArray()) {
                return body.getAsJsonObject().getAsJsonArray(key);
            }
        }
        JsonArray one = new JsonArray();
        one.add(body);
        return one;
    }

    private static JsonObject unwrap(JsonElement body, String key) {
        JsonObject object = body.getAsJsonObject();
        return object.has(key) && object.get(key).isJsonObject() ? object.getAsJsonObject(key) : object;
    }

    private static boolean matches(JsonObject record, Map<String, String> query, String key) {
        return !query.containsKey(key) || (record.has(key) && record.get(key).getAsString().equals(query.get(key)));
    }

    private static boolean isCorrect(JsonObject state) {
        return state.has("correct") && !state.get("correct").isJsonNull() && state.get("correct").getAsBoolean();
    }

    private static boolean isDeleted(JsonObject record) {
        return record.has("deleted") && record.get("deleted").getAsBoolean();
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static StandInServer.Reply ok(int status, JsonElement json) {
        return StandInServer.Reply.json(status, json.toString());
    }

    private static StandInServer.Reply error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return StandInServer.Reply.json(status, json.toString());
    }
}
