package stubs.views;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.views.ViewsServer.Request;
import stubs.views.ViewsServer.Response;

/**
 * Stand-in for the views app's REST API (api/sapi.streamapp.example, the calls of
 * live.hearo.network.retrofit.ApiClient, and the raw status PUT /users/me of
 * api/sapi.party-app.example), in memory. Every answer is the envelope
 * {success, status, message, data}; a request without a valid ID token from {@link CognitoStub}
 * in `Authorization` (raw, no "Bearer") gets 401. Users are keyed by the token's
 * `cognito:username`. Join answers the voice link data; its server is the property
 * `stubs.voice.host` (default 127.0.0.1), which also hears of the moderation's kicks, bans and
 * mutes, and of each change of an event (its PUT), which it tells the event's call. `/u/version`
 * refuses app versions below the property `stubs.views.minVersion` (default 1.0.0).
 */
class ApiStub {
    private static final int UPGRADE_REQUIRED = 1;
    private static final int BLOCKED = 120;
    private static final int BANNED = 130;
    private static final int INVITE_REQUIRED = 140;
    private static final int CLOSED_PARTY = 141;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final CognitoStub cognito;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, Set<String>> blocks = new HashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, EventState> eventStates = new HashMap<>();
    private final Map<String, JsonObject> invites = new LinkedHashMap<>();
    private final Map<String, JsonObject> inbox = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private int nextChannel = 1;

    /** What the event JSON does not hold: who is in it, follows it, is banned, muted, its chat. */
    private static class EventState {
        int channel;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> followers = new LinkedHashSet<>();
        final Set<String> banned = new HashSet<>();
        final Set<String> muted = new HashSet<>();
        final Map<String, Set<String>> roles = new HashMap<>();
        final Map<String, Long> lastJoined = new HashMap<>();
        final List<JsonObject> chat = new ArrayList<>();
    }

    /** A failed call: HTTP code, envelope status and message. */
    private static class ApiError extends RuntimeException {
        final int http;
        final int status;

        ApiError(int http, int status, String message) {
            super(message);
            this.http = http;
            this.status = status;
        }
    }

    ApiStub(CognitoStub cognito) {
        this.cognito = cognito;
        // Called by the Cognito stand-in under its lock, which guards this state too.
        cognito.displayNames = id -> {
            JsonObject u = users.get(id);
            return u == null ? null : str(u, "username");
        };
    }

    static JsonObject envelope(boolean success, int status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    /** One request at a time, under the Cognito stand-in's lock (both share users and tokens). */
    Response handle(Request req) {
        synchronized (cognito) {
            return handleLocked(req);
        }
    }

    private Response handleLocked(Request req) {
        String[] s = segments(req.path);
        try {
            if (s.length == 2 && s[0].equals("u") && s[1].equals("signup") && req.method.equals("POST")) return ok(signUp(req));
            if (s.length == 2 && s[0].equals("u") && s[1].equals("version")) return version(req);
            JsonObject claims = cognito.verify(req.header("Authorization"), "id");
            if (claims == null) return Response.json(401, envelope(false, 401, "Unauthorized", null));
            if (req.path.equals("/settings/audio_1.json") && req.method.equals("GET")) return settings();
            JsonObject me = me(claims);
            JsonElement data = route(req, s, me, claims);
            return ok(data);
        } catch (ApiError e) {
            return Response.json(e.http, envelope(false, e.status, e.getMessage(), null));
        } catch (IllegalStateException | com.google.gson.JsonParseException | NumberFormatException e) {
            return Response.json(400, envelope(false, 400, "Bad request: " + e.getMessage(), null));
        }
    }

    /** GET /settings/audio_1.json: the audio settings file, as it is (no envelope). */
    private static Response settings() {
        try (java.io.InputStream in = ApiStub.class.getResourceAsStream("audio_1.json")) {
            return new Response(200, "application/json; charset=utf-8", in.readAllBytes());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response ok(JsonElement data) {
        return Response.json(200, envelope(true, 0, "OK", data));
    }

    private JsonElement route(Request req, String[] s, JsonObject me, JsonObject claims) {
        String m = req.method;
        String myId = str(me, "id");
        String first = s.length > 0 ? s[0] : "";
        switch (first) {
            case "users":
                return users(req, s, me, claims);
            case "events":
                return events(req, s, me);
            case "s":
                if (s.length == 3 && s[1].equals("e") && m.equals("GET")) return eventJson(eventByShareId(s[2]));
                break;
            case "invites":
                return invites(req, s, me);
            case "inbox":
                if (s.length == 1 && m.equals("GET")) return inboxOf(myId);
                if (s.length >= 2) {
                    JsonObject item = inbox.get(s[1]);
                    if (item == null || !myId.equals(str(item, "recipient"))) throw notFound("Message not found");
                    if (s.length == 2 && m.equals("DELETE")) {
                        inbox.remove(s[1]);
                        return null;
                    }
                    if (s.length == 3 && m.equals("POST") && (s[2].equals("read") || s[2].equals("unread"))) {
                        item.addProperty("read", s[2].equals("read"));
                        return item;
                    }
                }
                break;
            case "moderate":
                return moderate(req, s, me);
            case "chat":
                return chat(req, s, me);
            case "devices":
                return devices(req, s, myId);
            case "rooms":
                if (s.length == 4 && s[2].equals("booth") && s[3].equals("enter") && m.equals("POST")) return join(event(s[1]), me);
                break;
            default:
                break;
        }
        throw notFound("No route " + m + " " + req.path);
    }

    // ---------------------------------------------------------------- sign-up and version

    /** POST /u/signup {type, username}: a guest, whose token becomes its Cognito password. */
    private JsonObject signUp(Request req) {
        JsonObject body = req.json().getAsJsonObject();
        String username = str(body, "username");
        if (username == null || username.trim().isEmpty()) throw new ApiError(400, 400, "username required");
        JsonObject u = new JsonObject();
        String id = UUID.randomUUID().toString();
        u.addProperty("id", id);
        u.addProperty("username", username.trim());
        u.addProperty("type", str(body, "type") == null ? "GUEST" : str(body, "type"));
        u.addProperty("created", now());
        u.addProperty("isAdmin", false);
        u.add("watchHistory", new JsonArray());
        users.put(id, u);
        JsonObject data = new JsonObject();
        data.addProperty("token", randomToken(24));
        data.addProperty("username", str(u, "username"));
        data.addProperty("id", id);
        return data;
    }

    /** GET /u/version, user-agent "app.example/1.24.0 (Android; 13);". */
    private Response version(Request req) {
        String agent = req.header("user-agent");
        String min = System.getProperty("stubs.views.minVersion", "1.0.0");
        String v = null;
        if (agent != null && agent.contains("/")) {
            v = agent.substring(agent.indexOf('/') + 1).split("[ ;(]")[0];
        }
        if (v == null || compareVersions(v, min) < 0) {
            return Response.json(200, envelope(false, UPGRADE_REQUIRED, "Upgrade required", null));
        }
        return Response.json(200, envelope(true, 0, "OK", null));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr(x[i]) : 0;
            int q = i < y.length ? parseIntOr(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseIntOr(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9].*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- users

    /** The caller's record; one signed up in Cognito only gets a record from its token. */
    private JsonObject me(JsonObject claims) {
        String id = str(claims, "cognito:username");
        JsonObject u = users.get(id);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("username", str(claims, "preferred_username"));
            u.addProperty("type", str(claims, "custom:type") == null ? "REGISTERED" : str(claims, "custom:type"));
            u.addProperty("created", now());
                u.addProperty("isAdmin", false);
            u.add("watchHistory", new JsonArray());
            users.put(id, u);
        }
        return u;
    }

    private JsonElement users(Request req, String[] s, JsonObject me, JsonObject claims) {
        String m = req.method;
        String myId = str(me, "id");
        if (s.length == 1 && m.equals("GET")) {
            List<JsonObject> found = new ArrayList<>();
            String q = req.query("q");
            String eventId = req.query("eventId") != null ? req.query("eventId") : req.query("roomId");
            if (eventId != null) {
                EventState st = state(event(eventId));
                for (String id : st.members) found.add(users.get(id));
                JsonObject list = userList(found, me, sizeOf(req, 50));
                for (JsonElement u : list.getAsJsonArray("results")) {
                    u.getAsJsonObject().addProperty("muted", st.muted.contains(str(u.getAsJsonObject(), "id")));
                }
                return list;
            }
            for (JsonObject u : users.values()) {
                String name = str(u, "username");
                if (!str(u, "id").equals(myId) && (q == null || (name != null && name.toLowerCase().contains(q.toLowerCase())))) found.add(u);
            }
            return userList(found, me, sizeOf(req, 50));
        }
        if (s.length < 2) throw notFound("No route");
        switch (s[1]) {
            case "me":
                if (s.length != 2) break;
                if (m.equals("GET")) return myJson(me, claims);
                if (m.equals("PUT")) {
                    JsonElement body = req.json();
                    if (body.isJsonPrimitive()) body = JsonParser.parseString(body.getAsString());
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                        if (e.getKey().equals("id") || e.getKey().equals("type") || e.getKey().equals("isAdmin")
                                || e.getKey().equals("watchHistory") || e.getValue().isJsonNull()) continue;
                        me.add(e.getKey(), e.getValue());
                    }
                    return myJson(me, claims);
                }
                if (m.equals("DELETE")) {
                    deleteUser(myId);
                    cognito.deleteUser(poolOf(claims), myId);
                    return null;
                }
                break;
            case "followed":
                if (m.equals("GET")) return userList(usersById(followsOf(myId)), me, sizeOf(req, 50));
                break;
            case "followedBy": {
                if (!m.equals("GET")) break;
                List<JsonObject> list = new ArrayList<>();
                // friend requests: who follows me and is not followed back (a friend is in /followed)
                for (JsonObject u : users.values()) {
                    if (followsOf(str(u, "id")).contains(myId) && !followsOf(myId).contains(str(u, "id"))) list.add(u);
                }
                return userList(list, me, sizeOf(req, 50));
            }
            case "recent":
                if (s.length == 3 && s[2].equals("users") && m.equals("GET")) return recentUsers(myId, req);
                break;
            case "blocked":
                if (m.equals("GET")) return userList(usersById(blocksOf(myId)), me, 1000);
                break;
            case "watchHistory":
                if (m.equals("DELETE")) {
                    String url = req.query("url");
                    JsonArray kept = new JsonArray();
                    if (url != null) {
                        for (JsonElement w : me.getAsJsonArray("watchHistory")) {
                            if (!url.equals(str(w.getAsJsonObject(), "url"))) kept.add(w);
                        }
                    }
                    me.add("watchHistory", kept);
                    return null;
                }
                break;
            case "convert":
                if (m.equals("POST")) {
                    JsonObject body = req.json().getAsJsonObject();
                    if (body.has("nameValuePairs")) body = body.getAsJsonObject("nameValuePairs");
                    me.addProperty("type", "REGISTERED");
                    if (body.has("marketing")) me.add("marketing", body.get("marketing"));
                    Map<String, String> attrs = cognito.attributes(poolOf(claims), myId);
                    if (attrs != null) attrs.put("custom:type", "REGISTERED");
                    return myJson(me, claims);
                }
                break;
            default: {
                // by id, or by user name (the call's member list knows users by name)
                JsonObject other = users.containsKey(s[1]) ? user(s[1]) : userNamed(s[1]);
                String otherId = str(other, "id");
                if (s.length == 2 && m.equals("GET")) return userJson(other, me);
                if (s.length == 3 && s[2].equals("follow")) {
                    if (otherId.equals(myId)) throw new ApiError(400, 400, "Cannot follow yourself");
                    if (m.equals("POST")) {
                        followsOf(myId).add(otherId);
                    } else if (m.equals("DELETE")) {
                        // unfollowing ends the friendship or denies their request: both ways go
                        followsOf(myId).remove(otherId);
                        followsOf(otherId).remove(myId);
                    } else {
                        break;
                    }
                    return null;
                }
                if (s.length == 3 && s[2].equals("block")) {
                    if (otherId.equals(myId)) throw new ApiError(400, 400, "Cannot block yourself");
                    if (m.equals("POST")) {
                        blocksOf(myId).add(otherId);
                        followsOf(myId).remove(otherId);
                        followsOf(otherId).remove(myId);
                    } else if (m.equals("DELETE")) {
                        blocksOf(myId).remove(otherId);
                    } else {
                        break;
                    }
                    return null;
                }
                break;
            }
        }
        throw notFound("No route " + m + " " + req.path);
    }

    /** GET /users/recent/users?days=: users who joined an event I joined, within the days. */
    private JsonArray recentUsers(String myId, Request req) {
        int days = req.query("days") == null ? 15 : Integer.parseInt(req.query("days"));
        long since = System.currentTimeMillis() - days * 86_400_000L;
        Map<String, Long> seen = new HashMap<>();
        for (EventState st : eventStates.values()) {
            Long mine = st.lastJoined.get(myId);
            if (mine == null || mine < since) continue;
            for (Map.Entry<String, Long> e : st.lastJoined.entrySet()) {
                if (!e.getKey().equals(myId) && e.getValue() >= since && users.containsKey(e.getKey())) {
                    seen.merge(e.getKey(), e.getValue(), Math::max);
                }
            }
        }
        List<String> ids = new ArrayList<>(seen.keySet());
        ids.sort(Comparator.comparing(seen::get).reversed());
        JsonArray out = new JsonArray();
        JsonObject me = users.get(myId);
        for (String id : ids) if (!blocksOf(myId).contains(id)) out.add(userJson(users.get(id), me));
        return out;
    }

    private void deleteUser(String id) {
        users.remove(id);
        follows.remove(id);
        blocks.remove(id);
        for (Set<String> f : follows.values()) f.remove(id);
        for (Set<String> b : blocks.values()) b.remove(id);
        for (EventState st : eventStates.values()) {
            st.members.remove(id);
            st.followers.remove(id);
        }
        events.values().removeIf(e -> id.equals(str(e, "owner")));
        invites.values().removeIf(i -> id.equals(str(i, "sender")) || id.equals(str(i, "recipient")));
        inbox.values().removeIf(i -> id.equals(str(i, "recipient")));
        devices.values().removeIf(d -> id.equals(str(d, "userId")));
    }

    /** A user by id, or by name: the call's user strip looks its members up by their voice names. */
    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        for (JsonObject x : users.values()) if (u == null && id.equals(str(x, "username"))) u = x;
        if (u == null) throw notFound("User not found");
        return u;
    }

    private JsonObject userNamed(String name) {
        for (JsonObject u : users.values()) if (name.equals(str(u, "username"))) return u;
        throw notFound("User not found");
    }

    /** Another user as a viewer sees them: no watch history, with the viewer's follow flags. */
    private JsonObject userJson(JsonObject u, JsonObject viewer) {
        JsonObject o = u.deepCopy();
        o.remove("watchHistory");
        o.remove("marketing");
        String viewerId = str(viewer, "id");
        String id = str(u, "id");
        boolean follows = followsOf(viewerId).contains(id);
        boolean followed = followsOf(id).contains(viewerId);
        o.addProperty("followed", follows);
        o.addProperty("followsYou", followed);
        o.addProperty("friend", follows && followed);
        o.addProperty("blocked", blocksOf(viewerId).contains(id));
        addRole(o);
        return o;
    }

    /** role: the role the user holds in the event they are in, if any. */
    private void addRole(JsonObject user) {
        String current = str(user, "currentEventId");
        EventState st = current == null ? null : eventStates.get(current);
        if (st == null) return;
        for (Map.Entry<String, Set<String>> r : st.roles.entrySet()) {
            if (r.getValue().contains(str(user, "id"))) user.addProperty("role", r.getKey());
        }
    }

    private JsonObject myJson(JsonObject me, JsonObject claims) {
        JsonObject o = me.deepCopy();
        addRole(o);
        Map<String, String> attrs = cognito.attributes(poolOf(claims), str(me, "id"));
        if (attrs != null && attrs.get("email") != null) {
            o.addProperty("email", attrs.get("email"));
            o.addProperty("emailVerified", "true".equals(attrs.get("email_verified")));
        }
        return o;
    }

    private JsonObject userList(List<JsonObject> list, JsonObject viewer, int size) {
        JsonArray results = new JsonArray();
        for (JsonObject u : list) if (u != null && results.size() < size) results.add(userJson(u, viewer));
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("total", list.size());
        return o;
    }

    private List<JsonObject> usersById(Set<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) if (users.containsKey(id)) list.add(users.get(id));
        return list;
    }

    private Set<String> followsOf(String id) {
        return follows.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Set<String> blocksOf(String id) {
        return blocks.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private static String poolOf(JsonObject claims) {
        String iss = str(claims, "iss");
        return iss.substring(iss.lastIndexOf('/') + 1);
    }

    // ---------------------------------------------------------------- events

    private JsonElement events(Request req, String[] s, JsonObject me) {
        String m = req.method;
        String myId = str(me, "id");
        if (s.length == 1) {
            if (m.equals("GET")) return eventList(req, myId);
            if (m.equals("POST")) return eventJson(createEvent(myId, req.json().getAsJsonObject()));
        }
        if (s.length == 2 && (s[1].equals("followed") || s[1].equals("mine")) && m.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : events.values()) {
                boolean take = s[1].equals("mine") ? myId.equals(str(e, "owner")) : state(e).followers.contains(myId);
                if (take) list.add(e);
            }
            return eventPage(list, sizeOf(req, 50));
        }
        if (s.length == 2 && s[1].equals("default")) {
            JsonObject own = null;
            for (JsonObject e : events.values()) {
                if (myId.equals(str(e, "owner")) && "party".equals(str(e, "type"))) own = e;
            }
            if (m.equals("GET")) {
                if (own == null) throw notFound("No default event");
                return eventJson(own);
            }
            if (m.equals("POST")) {
                if (own == null) {
                    JsonObject body = new JsonObject();
                    body.addProperty("name", str(me, "username") + "'s party");
                    body.addProperty("type", "party");
                    own = createEvent(myId, body);
                }
                return eventJson(own);
            }
        }
        if (s.length < 2) throw notFound("No route");
        JsonObject e = event(s[1]);
        EventState st = state(e);
        boolean owner = myId.equals(str(e, "owner"));
        if (s.length == 2) {
            if (m.equals("GET")) return eventJson(e);
            if (m.equals("PUT")) {
                if (!owner && !bool(e, "sharedControls") && !hasRole(st, myId) && !bool(me, "isAdmin")) {
                    throw new ApiError(403, 403, "Not allowed to change this event");
                }
                JsonObject body = req.json().getAsJsonObject();
                merge(e, body);
                e.addProperty("id", s[1]);
                e.addProperty("owner", str(e, "owner") == null ? myId : str(e, "owner"));
                if (body.has("video") && body.get("video").isJsonObject()) addWatchHistory(me, body.getAsJsonObject("video"));
                // the party hears of the change: {"type":"event","eventId":…,"data":{…the event…}}
                JsonObject control = new JsonObject();
                control.addProperty("type", "event");
                control.addProperty("eventId", s[1]);
                control.add("data", eventJson(e));
                voiceRelay("EVENT", "" + st.channel, str(me, "username"), control.toString());
                return null;
            }
            if (m.equals("DELETE")) {
                if (!owner) throw new ApiError(403, 403, "Only the owner deletes an event");
                events.remove(s[1]);
                eventStates.remove(s[1]);
                return null;
            }
        }
        if (s.length == 3 && s[2].equals("join") && m.equals("POST")) {
            JsonObject murmur = join(e, me);
            return "true".equals(req.query("move")) ? null : murmur;
        }
        if (s.length == 3 && s[2].equals("follow")) {
            if (m.equals("POST")) st.followers.add(myId);
            else if (m.equals("DELETE")) st.followers.remove(myId);
            else throw notFound("No route");
            return null;
        }
        if (s.length == 3 && s[2].equals("followers") && m.equals("GET")) {
            if ("true".equals(req.query("countOnly"))) return new JsonPrimitive(st.followers.size());
            JsonArray out = new JsonArray();
            for (String id : st.followers) if (users.containsKey(id)) out.add(userJson(users.get(id), me));
            return out;
        }
        if (s.length == 5 && s[2].equals("role")) {
            if (!owner && !bool(me, "isAdmin")) throw new ApiError(403, 403, "Only the owner sets roles");
            Set<String> holders = st.roles.computeIfAbsent(s[3], k -> new LinkedHashSet<>());
            user(s[4]);
            if (m.equals("GET") || m.equals("POST")) holders.add(s[4]);
            else if (m.equals("DELETE")) holders.remove(s[4]);
            JsonArray out = new JsonArray();
            for (String id : holders) if (users.containsKey(id)) out.add(userJson(users.get(id), me));
            return out;
        }
        throw notFound("No route " + m + " " + req.path);
    }

    /** GET /events with size, tag, type, q: public visible events, fullest first. */
    private JsonObject eventList(Request req, String myId) {
        String tag = req.query("tag");
        String type = req.query("type");
        String q = req.query("q");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : events.values()) {
            if (bool(e, "private") || e.has("visible") && !bool(e, "visible")) continue;
            if (blocksOf(str(e, "owner")).contains(myId)) continue;
            if (type != null && !"public".equals(type) && !type.equals(str(e, "type"))) continue;
            if (tag != null && !hasTag(e, tag)) continue;
            if (q != null && !matchesText(e, q)) continue;
            list.add(e);
        }
        list.sort(Comparator.comparingInt((JsonObject e) -> state(e).members.size()).reversed());
        return eventPage(list, sizeOf(req, 50));
    }

    private static boolean hasTag(JsonObject e, String tag) {
        if (!e.has("tags") || !e.get("tags").isJsonArray()) return false;
        for (JsonElement t : e.getAsJsonArray("tags")) if (t.isJsonPrimitive() && tag.equalsIgnoreCase(t.getAsString())) return true;
        return false;
    }

    private static boolean matchesText(JsonObject e, String q) {
        String needle = q.toLowerCase();
        String name = str(e, "name");
        String description = str(e, "description");
        return (name != null && name.toLowerCase().contains(needle)) || (description != null && description.toLowerCase().contains(needle))
                || hasTag(e, q);
    }

    private JsonObject eventPage(List<JsonObject> list, int size) {
        JsonArray results = new JsonArray();
        for (JsonObject e : list) if (results.size() < size) results.add(eventJson(e));
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("total", list.size());
        return o;
    }

    private JsonObject createEvent(String owner, JsonObject body) {
        JsonObject e = body.deepCopy();
        String id = UUID.randomUUID().toString();
        e.addProperty("id", id);
        e.addProperty("owner", owner);
        e.addProperty("sharingId", randomToken(6));
        e.addProperty("created", now());
        if (!e.has("visible")) e.addProperty("visible", true);
        if (!e.has("private")) e.addProperty("private", false);
        if (!e.has("type")) e.addProperty("type", "party");
        if (!e.has("sync")) e.add("sync", new JsonObject());
        if (!e.has("tags")) e.add("tags", new JsonArray());
        events.put(id, e);
        EventState st = new EventState();
        st.channel = nextChannel++;
        eventStates.put(id, st);
        return e;
    }

    private JsonObject event(String id) {
        JsonObject e = events.get(id);
        if (e == null) throw notFound("Event not found");
        return e;
    }

    private JsonObject eventByShareId(String shareId) {
        for (JsonObject e : events.values()) if (shareId.equals(str(e, "sharingId"))) return e;
        throw notFound("Event not found");
    }

    private EventState state(JsonObject e) {
        return eventStates.get(str(e, "id"));
    }

    private JsonObject eventJson(JsonObject e) {
        JsonObject o = e.deepCopy();
        o.addProperty("userCount", state(e).members.size());
        return o;
    }

    private static boolean hasRole(EventState st, String userId) {
        for (Set<String> holders : st.roles.values()) if (holders.contains(userId)) return true;
        return false;
    }

    /** Partial update: objects merge key by key, null removes a key, anything else replaces. */
    private static void merge(JsonObject into, JsonObject changes) {
        for (Map.Entry<String, JsonElement> c : changes.entrySet()) {
            JsonElement v = c.getValue();
            if (v.isJsonNull()) {
                into.remove(c.getKey());
            } else if (v.isJsonObject() && into.has(c.getKey()) && into.get(c.getKey()).isJsonObject()) {
                merge(into.getAsJsonObject(c.getKey()), v.getAsJsonObject());
            } else {
                into.add(c.getKey(), v.deepCopy());
            }
        }
    }

    private static void addWatchHistory(JsonObject user, JsonObject video) {
        String url = str(video, "url");
        if (url == null) return;
        JsonArray history = user.getAsJsonArray("watchHistory");
        JsonArray updated = new JsonArray();
        JsonObject entry = video.deepCopy();
        entry.addProperty("watchedAt", now());
        updated.add(entry);
        for (JsonElement w : history) {
            if (!url.equals(str(w.getAsJsonObject(), "url")) && updated.size() < 100) updated.add(w);
        }
        user.add("watchHistory", updated);
    }

    /**
     * POST /events/{id}/join: banned 130, blocked by the owner 120, a private party without an
     * invite 140, a hidden one without an invite 141; else the voice link data.
     */
    private JsonObject join(JsonObject e, JsonObject me) {
        String myId = str(me, "id");
        String owner = str(e, "owner");
        EventState st = state(e);
        if (!myId.equals(owner)) {
            if (st.banned.contains(myId)) throw new ApiError(200, BANNED, "You are banned from this party");
            if (blocksOf(owner).contains(myId)) throw new ApiError(200, BLOCKED, "Blocked");
            boolean invited = isInvited(str(e, "id"), myId) || st.members.contains(myId) || hasRole(st, myId);
            if (bool(e, "private") && !invited) throw new ApiError(200, INVITE_REQUIRED, "Invite required");
            if (e.has("visible") && !bool(e, "visible") && !invited) throw new ApiError(200, CLOSED_PARTY, "Party is closed");
        }
        String previous = str(me, "currentEventId");
        if (previous != null && !previous.equals(str(e, "id")) && events.containsKey(previous)) {
            state(events.get(previous)).members.remove(myId);
        }
        st.members.add(myId);
        st.lastJoined.put(myId, System.currentTimeMillis());
        me.addProperty("currentEventId", str(e, "id"));
        if (str(me, "status") == null || "offline".equals(str(me, "status"))) me.addProperty("status", "online");
        JsonObject d = new JsonObject();
        d.addProperty("crowdUser", myId);
        d.addProperty("channel", st.channel);
        d.addProperty("server", System.getProperty("stubs.voice.host", "127.0.0.1"));
        d.addProperty("token", randomToken(16));
        d.addProperty("block", 0);
        return d;
    }

    private boolean isInvited(String eventId, String userId) {
        for (JsonObject i : invites.values()) {
            if (eventId.equals(str(i, "eventId")) && userId.equals(str(i, "recipient"))) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- invites and inbox

    private JsonElement invites(Request req, String[] s, JsonObject me) {
        String m = req.method;
        String myId = str(me, "id");
        if (s.length == 1 && m.equals("POST")) {
            JsonObject body = req.json().getAsJsonObject();
            JsonObject e = event(str(body, "eventId"));
            String recipient = str(body, "recipient");
            user(recipient);
            if (blocksOf(recipient).contains(myId)) throw new ApiError(200, BLOCKED, "Blocked");
            JsonObject invite = new JsonObject();
            invite.addProperty("id", UUID.randomUUID().toString());
            invite.addProperty("eventId", str(e, "id"));
            invite.addProperty("sender", myId);
            invite.addProperty("recipient", recipient);
            invite.addProperty("singleUse", bool(body, "singleUse"));
            invite.addProperty("created", now());
            invites.put(str(invite, "id"), invite);
            sendInvitation(invite, me, e);
            return invite;
        }
        if (s.length == 1 && m.equals("GET")) return invitesWhere("recipient", myId);
        if (s.length == 2 && s[1].equals("sent") && m.equals("GET")) return invitesWhere("sender", myId);
        if (s.length == 3 && s[1].equals("request") && m.equals("POST")) {
            JsonObject e = event(s[2]);
            JsonObject body = req.json().getAsJsonObject();
            JsonObject meta = body.has("metadata") && body.get("metadata").isJsonObject()
                    ? body.getAsJsonObject("metadata").deepCopy() : new JsonObject();
            if (!meta.has("type")) meta.addProperty("type", "request_invitation");
            meta.addProperty("eventId", str(e, "id"));
            meta.addProperty("userId", myId);
            meta.addProperty("fromId", myId);
            meta.addProperty("from", str(me, "username"));
            meta.addProperty("senderName", str(me, "username"));
            String message = str(body, "message");
            return addInbox(str(e, "owner"), message == null ? str(me, "username") + " asks to join your party" : message, meta);
        }
        if (s.length >= 2) {
            JsonObject invite = invites.get(s[1]);
            if (invite == null || (!myId.equals(str(invite, "sender")) && !myId.equals(str(invite, "recipient")))) {
                throw notFound("Invite not found");
            }
            if (s.length == 2 && m.equals("GET")) return invite;
            if (s.length == 2 && m.equals("DELETE")) {
                invites.remove(s[1]);
                inbox.values().removeIf(i -> s[1].equals(str(i.getAsJsonObject("metadata"), "id")));
                return null;
            }
            if (s.length == 3 && s[2].equals("resend") && m.equals("POST")) {
                if (!myId.equals(str(invite, "sender"))) throw new ApiError(403, 403, "Only the sender resends");
                return sendInvitation(invite, me, event(str(invite, "eventId")));
            }
        }
        throw notFound("No route " + m + " " + req.path);
    }

    private JsonObject sendInvitation(JsonObject invite, JsonObject sender, JsonObject e) {
        JsonObject meta = new JsonObject();
        meta.addProperty("type", "event_invitation");
        meta.addProperty("id", str(invite, "id"));
        meta.addProperty("eventId", str(e, "id"));
        meta.addProperty("userId", str(sender, "id"));
        meta.addProperty("fromId", str(sender, "id"));
        meta.addProperty("from", str(sender, "username"));
        meta.addProperty("senderName", str(sender, "username"));
        if (e.has("video")) meta.add("video", e.get("video").deepCopy());
        return addInbox(str(invite, "recipient"), str(sender, "username") + " invited you to a party", meta);
    }

    private JsonObject addInbox(String recipient, String message, JsonObject meta) {
        JsonObject item = new JsonObject();
        item.addProperty("id", UUID.randomUUID().toString());
        item.addProperty("recipient", recipient);
        item.addProperty("message", message);
        item.add("metadata", meta);
        item.addProperty("read", false);
        item.addProperty("created", now());
        inbox.put(str(item, "id"), item);
        return item;
    }

    private JsonArray inboxOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : inbox.values()) if (userId.equals(str(i, "recipient"))) list.add(i);
        list.sort(Comparator.comparing((JsonObject i) -> str(i, "created")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject i : list) out.add(i);
        return out;
    }

    private JsonArray invitesWhere(String field, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject i : invites.values()) if (userId.equals(str(i, field))) out.add(i);
        return out;
    }

    // ---------------------------------------------------------------- moderation

    private JsonElement moderate(Request req, String[] s, JsonObject me) {
        String myId = str(me, "id");
        if (s.length == 2 && s[1].equals("disconnect") && req.method.equals("POST")) {
            String current = str(me, "currentEventId");
            if (current != null && events.containsKey(current)) state(events.get(current)).members.remove(myId);
            me.remove("currentEventId");
            me.addProperty("status", "offline");
            return null;
        }
        if (s.length != 4) throw notFound("No route");
        JsonObject e = event(s[1]);
        EventState st = state(e);
        String action = s[2];
        String target = s[3];
        user(target);
        boolean self = "true".equals(req.query("self")) && target.equals(myId);
        boolean moderator = myId.equals(str(e, "owner")) || hasRole(st, myId) || bool(me, "isAdmin");
        if (!moderator && !(self && action.equals("mute"))) throw new ApiError(403, 403, "Not a moderator of this party");
        if (target.equals(str(e, "owner")) && !target.equals(myId)) throw new ApiError(403, 403, "The owner cannot be moderated");
        boolean add = req.method.equals("POST");
        String name = str(users.get(target), "username");
        switch (action) {
            case "ban":
                if (add) {
                    st.banned.add(target);
                    leave(st, e, target);
                    voiceRelay("KICK", "" + st.channel, name, "kicked: You have been banned from the party.");
                } else {
                    st.banned.remove(target);
                }
                return null;
            case "kick":
                if (!add) break;
                leave(st, e, target);
                voiceRelay("KICK", "" + st.channel, name, "kicked: You have been kicked from the party.");
                return null;
            case "mute":
                if (add) st.muted.add(target);
                else st.muted.remove(target);
                voiceRelay("SERVERMUTE", "" + st.channel, name, add ? "1" : "0");
                return null;
            default:
                break;
        }
        throw notFound("No route " + req.method + " " + req.path);
    }

    /**
     * Tells the voice server (stubs.voice.VoiceRelay at `stubs.voice.host`, `host` or `host:port`,
     * port 64738 by default) what the moderation did to a member of the call, or an event's change;
     * without one, nothing. It waits for the relay to close, so the changes reach the call in order.
     */
    private static void voiceRelay(String... fields) {
        String[] at = (System.getProperty("stubs.voice.host", "127.0.0.1") + ":64738").split(":");
        try (java.net.Socket relay = new java.net.Socket(at[0], Integer.parseInt(at[1]))) {
            relay.getOutputStream().write((String.join("\t", fields) + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            relay.shutdownOutput();
            relay.getInputStream().read();
        } catch (java.io.IOException ignored) {
        }
    }

    private void leave(EventState st, JsonObject e, String userId) {
        st.members.remove(userId);
        JsonObject u = users.get(userId);
        if (u != null && str(e, "id").equals(str(u, "currentEventId"))) u.remove("currentEventId");
    }

    // ---------------------------------------------------------------- chat

    private JsonElement chat(Request req, String[] s, JsonObject me) {
        String m = req.method;
        String myId = str(me, "id");
        if (s.length == 3 && s[1].equals("control") && m.equals("POST")) {
            event(s[2]);
            return null;
        }
        if (s.length < 2) throw notFound("No route");
        JsonObject e = event(s[1]);
        EventState st = state(e);
        if (s.length == 2 && m.equals("GET")) {
            int size = sizeOf(req, 100);
            JsonArray out = new JsonArray();
            for (int i = Math.max(0, st.chat.size() - size); i < st.chat.size(); i++) out.add(st.chat.get(i));
            return out;
        }
        if (s.length == 2 && m.equals("POST")) {
            if (st.banned.contains(myId)) throw new ApiError(403, BANNED, "You are banned from this party");
            JsonObject body = req.json().getAsJsonObject();
            JsonObject msg = new JsonObject();
            String id = str(body, "id") != null ? str(body, "id") : str(body, "uuid") != null ? str(body, "uuid") : UUID.randomUUID().toString();
            String now = now();
            msg.addProperty("id", id);
            msg.addProperty("uuid", id);
            msg.addProperty("eventId", str(e, "id"));
            msg.addProperty("userId", myId);
            msg.addProperty("text", str(body, "text"));
            msg.addProperty("created", now);
            msg.addProperty("lastModified", now);
            msg.addProperty("edited", false);
            msg.add("attachments", body.has("attachments") ? body.get("attachments").deepCopy() : new JsonArray());
            // a message sent again under its id (a link's preview) takes the place of the first
            st.chat.removeIf(c -> id.equals(str(c, "id")) && myId.equals(str(c, "userId")));
            st.chat.add(msg);
            return msg;
        }
        if (s.length == 3) {
            JsonObject msg = null;
            for (JsonObject c : st.chat) if (s[2].equals(str(c, "id"))) msg = c;
            if (msg == null) throw notFound("Message not found");
            boolean author = myId.equals(str(msg, "userId"));
            if (m.equals("PUT")) {
                if (!author) throw new ApiError(403, 403, "Only the author edits a message");
                JsonObject body = req.json().getAsJsonObject();
                msg.addProperty("text", str(body, "text"));
                if (body.has("attachments")) msg.add("attachments", body.get("attachments").deepCopy());
                msg.addProperty("edited", true);
                msg.addProperty("lastModified", now());
                return msg;
            }
            if (m.equals("DELETE")) {
                if (!author && !myId.equals(str(e, "owner")) && !hasRole(st, myId)) throw new ApiError(403, 403, "Not allowed to delete this message");
                st.chat.remove(msg);
                return null;
            }
        }
        throw notFound("No route " + m + " " + req.path);
    }

    // ---------------------------------------------------------------- devices

    private JsonElement devices(Request req, String[] s, String myId) {
        String m = req.method;
        if (s.length == 1 && m.equals("POST")) {
            JsonObject body = req.json().getAsJsonObject();
            JsonObject d = null;
            String id = str(body, "id");
            if (id != null && devices.containsKey(id) && myId.equals(str(devices.get(id), "userId"))) d = devices.get(id);
            for (JsonObject x : devices.values()) {
                if (d == null && str(body, "token") != null && str(body, "token").equals(str(x, "token"))) d = x;
            }
            if (d == null) {
                d = new JsonObject();
                d.addProperty("id", UUID.randomUUID().toString());
                d.addProperty("created", now());
                devices.put(str(d, "id"), d);
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) if (!e.getKey().equals("id")) d.add(e.getKey(), e.getValue());
            d.addProperty("userId", myId);
            return d;
        }
        if (s.length == 2 && s[1].equals("mine") && m.equals("GET")) {
            JsonArray out = new JsonArray();
            for (JsonObject d : devices.values()) if (myId.equals(str(d, "userId"))) out.add(d);
            return out;
        }
        if (s.length == 3 && s[1].equals("mine") && m.equals("DELETE")) {
            JsonObject d = devices.get(s[2]);
            if (d == null || !myId.equals(str(d, "userId"))) throw notFound("Device not found");
            devices.remove(s[2]);
            return null;
        }
        throw notFound("No route " + m + " " + req.path);
    }

    // ---------------------------------------------------------------- helpers

    private static String[] segments(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        if (p.isEmpty()) return new String[0];
        String[] s = p.split("/+");
        for (int i = 0; i < s.length; i++) s[i] = java.net.URLDecoder.decode(s[i].replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
        return s;
    }

    private static int sizeOf(Request req, int fallback) {
        String size = req.query("size");
        return size == null ? fallback : Integer.parseInt(size);
    }

    private String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Times as the app parses them: ISO-8601 UTC with milliseconds. */
    private static String now() {
        return TIME.format(Instant.now());
    }

    private static ApiError notFound(String message) {
        return new ApiError(404, 404, message);
    }

    private static String str(JsonObject o, String key) {
        return CognitoStub.str(o, key);
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }
}
