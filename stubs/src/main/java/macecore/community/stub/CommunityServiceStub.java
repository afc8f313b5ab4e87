/*
 * Stand-in for the mod's community service and for Mojang's session server (neither can be had
 * here): one small HTTP server on 127.0.0.1, in memory, with only what CommunityApi,
 * PresetBrowserScreen and PremiumCheckout call. Under /api/macecore/community/v1:
 *   GET    /presets[?before=CURSOR]  a page, newest first: {"presets":[...],"next":CURSOR|null,"featured":{...}|null}
 *   GET    /presets/{id}             one preset with "schema" and "settings"
 *   POST   /presets                  signed upload {"title","anonymous","schema":1,"settings"}
 *   PUT    /presets/{id}/rating      signed {"stars":1..5}, one rating per profile: {"average","count"}
 *   DELETE /presets/{id}             signed, own presets only (403 otherwise), 204
 *   POST   /presets/{id}/download    signed, counts a download
 *   POST   /auth/challenge           {"name"} gives {"nonce","receipt"}
 *   POST   /auth/complete            {"receipt"} gives {"token"} once the join for that nonce was seen
 *   POST   /premium/checkout         signed, gives {"url"} of a page here that sells nothing
 *   GET    /premium/entitlement      signed, always {"paid":false}
 * and Mojang's POST /session/minecraft/join {"accessToken","selectedProfile","serverId"} (204),
 * which records the join without checking the access token. Signed calls carry
 * "Authorization: Bearer TOKEN"; a missing or unknown token gets 401. Two presets are seeded.
 * Start: java -cp ... macecore.community.stub.CommunityServiceStub [PORT], or start(port) in tests.
 */
package macecore.community.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CommunityServiceStub {
    public static final String BASE_PATH = "/api/macecore/community/v1";
    public static final String JOIN_PATH = "/session/minecraft/join";
    private static final int PAGE_SIZE = 12;

    private record Reply(int status, String type, String body) {
        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json", body.toString());
        }

        static Reply error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            return json(status, body);
        }
    }

    private record Profile(UUID id, String name) {
    }

    private record Challenge(String name, String nonce) {
    }

    private static final class Preset {
        final UUID id = UUID.randomUUID();
        final long cursor;
        final UUID owner;
        final String title;
        final String author;
        final JsonObject settings;
        final Map<UUID, Integer> ratings = new HashMap<>();
        int downloads;

        Preset(long cursor, UUID owner, String title, String author, JsonObject settings) {
            this.cursor = cursor;
            this.owner = owner;
            this.title = title;
            this.author = author;
            this.settings = settings;
        }

        double average() {
            return ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        }

        /**
         * What a card shows; highlights are the first three settings switched on.
         */
        JsonObject summary() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id.toString());
            json.addProperty("title", title);
            json.addProperty("author", author);
            json.addProperty("average", average());
            json.addProperty("count", ratings.size());
            JsonArray highlights = new JsonArray();
            settings.entrySet().stream()
                    .filter(entry -> entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isBoolean() && entry.getValue().getAsBoolean())
                    .limit(3)
                    .forEach(entry -> highlights.add(entry.getKey()));
            json.add("highlights", highlights);
            return json;
        }
    }

    private final HttpServer server;
    /**
     * Newest last; the cursor of each preset is its upload sequence number, starting at 1.
     */
    private final List<Preset> presets = new ArrayList<>();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<String, UUID> joins = new HashMap<>();
    private final Map<String, Profile> tokens = new HashMap<>();
    private long nextCursor = 1;

    private CommunityServiceStub(HttpServer server) {
        this.server = server;
        JsonObject aggressive = new JsonObject();
        aggressive.addProperty("axeSwapping", true);
        aggressive.addProperty("smartR", true);
        aggressive.addProperty("windRightClick", true);
        aggressive.addProperty("pearlCatchDelay", 2);
        Preset seeded = add(null, "Aggressive mace", "macecore", aggressive);
        seeded.ratings.put(new UUID(0, 1), 5);
        JsonObject calm = new JsonObject();
        calm.addProperty("swordSwapping", true);
        calm.addProperty("smartR", false);
        calm.addProperty("aimAssistLenience", 30.0);
        add(null, "Calm sword", "anonymous", calm);
    }

    /**
     * Serves on 127.0.0.1 at the given port (0 picks a free one, see port()). Requests are
     * handled one at a time on the server's own thread.
     */
    public static CommunityServiceStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CommunityServiceStub stub = new CommunityServiceStub(server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** How many downloads the preset with this id has counted (tests read it). */
    public int downloads(String id) {
        Preset preset = find(id);
        return preset == null ? 0 : preset.downloads;
    }

    public static void main(String[] args) throws IOException {
        CommunityServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18555);
        System.out.println("community service stand-in on http://127.0.0.1:" + stub.port() + BASE_PATH
                + " (run the client with -Dmacecore.community.localPort=" + stub.port()
                + " -Dmacecore.community.sessionLocalPort=" + stub.port() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI(),
                        exchange.getRequestHeaders().getFirst("Authorization"), body);
            } catch (RuntimeException malformed) {
                reply = Reply.error(400, "bad request");
            }
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, URI uri, String authorization, JsonObject body) {
        String path = uri.getPath();
        if (path.equals(JOIN_PATH) && method.equals("POST")) {
            return join(body);
        }
        if (!path.startsWith(BASE_PATH + "/")) {
            return Reply.error(404, "not found");
        }
        String rest = path.substring(BASE_PATH.length() + 1);
        String[] part = rest.split("/");
        String route = method + " " + rest.replaceFirst("^presets/[^/]+", "presets/{id}")
                .replaceFirst("^premium/checkout/[^/]+$", "premium/checkout/{link}");
        Profile caller = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring("Bearer ".length()))
                : null;
        return switch (route) {
            case "GET presets" -> page(uri.getRawQuery());
            case "GET presets/{id}" -> details(part[1]);
            case "POST auth/challenge" -> challenge(body);
            case "POST auth/complete" -> complete(body);
            case "GET premium/checkout/{link}" -> new Reply(200, "text/plain",
                    "Checkout stand-in: nothing is sold here, and the entitlement stays unpaid.\n");
            case "POST presets", "PUT presets/{id}/rating", "DELETE presets/{id}", "POST presets/{id}/download",
                 "POST premium/checkout", "GET premium/entitlement" -> caller == null
                    ? Reply.error(401, "sign in first")
                    : signed(route, part, caller, body);
            default -> Reply.error(404, "not found");
        };
    }

    private Reply details(String id) {
        Preset preset = find(id);
        if (preset == null) return Reply.error(404, "no such preset");
        JsonObject json = preset.summary();
        json.addProperty("schema", 1);
        json.add("settings", preset.settings.deepCopy());
        return Reply.json(200, json);
    }

    private Reply signed(String route, String[] part, Profile caller, JsonObject body) {
        switch (route) {
            case "POST presets":
                return upload(caller, body);
            case "POST premium/checkout": {
                JsonObject json = new JsonObject();
                json.addProperty("url", "http://127.0.0.1:" + port() + BASE_PATH + "/premium/checkout/" + caller.id);
                return Reply.json(200, json);
            }
            case "GET premium/entitlement": {
                JsonObject json = new JsonObject();
                json.addProperty("paid", false);
                return Reply.json(200, json);
            }
            default:
                break;
        }
        Preset preset = find(part[1]);
        if (preset == null) return Reply.error(404, "no such preset");
        switch (route) {
            case "PUT presets/{id}/rating": {
                int stars = body.get("stars").getAsInt();
                if (stars < 1 || stars > 5) return Reply.error(400, "stars must be 1 to 5");
                preset.ratings.put(caller.id, stars);
                JsonObject json = new JsonObject();
                json.addProperty("average", preset.average());
                json.addProperty("count", preset.ratings.size());
                return Reply.json(200, json);
            }
            case "DELETE presets/{id}":
                if (!caller.id.equals(preset.owner)) return Reply.error(403, "not your preset");
                presets.remove(preset);
                return new Reply(204, null, null);
            default: {
                preset.downloads++;
                JsonObject json = new JsonObject();
                json.addProperty("downloads", preset.downloads);
                return Reply.json(200, json);
            }
        }
    }

    /**
     * Presets older than the cursor (all when there is none), PAGE_SIZE at a time; "next" is the
     * last one's cursor while older ones remain. "featured" is the best-rated preset, if any is rated.
     */
    private Reply page(String query) {
        long before = Long.MAX_VALUE;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("before=")) before = Long.parseLong(pair.substring("before=".length()));
            }
        }
        JsonArray page = new JsonArray();
        Preset last = null;
        boolean more = false;
        Preset featured = null;
        for (int i = presets.size() - 1; i >= 0; i--) {
            Preset preset = presets.get(i);
            if (!preset.ratings.isEmpty() && (featured == null || preset.average() > featured.average())) {
                featured = preset;
            }
            if (preset.cursor >= before) continue;
            if (page.size() == PAGE_SIZE) {
                more = true;
            } else {
                page.add(preset.summary());
                last = preset;
            }
        }
        JsonObject json = new JsonObject();
        json.add("presets", page);
        json.add("next", more ? new JsonPrimitive(last.cursor) : JsonNull.INSTANCE);
        json.add("featured", featured == null ? JsonNull.INSTANCE : featured.summary());
        return Reply.json(200, json);
    }

    private Reply upload(Profile caller, JsonObject body) {
        JsonElement title = body.get("title");
        JsonElement settings = body.get("settings");
        if (title == null || !title.isJsonPrimitive() || title.getAsString().isBlank()
                || body.get("schema") == null || body.get("schema").getAsInt() != 1
                || settings == null || !settings.isJsonObject() || settings.getAsJsonObject().isEmpty()) {
            return Reply.error(400, "a preset needs a title, schema 1 and settings");
        }
        boolean anonymous = body.has("anonymous") && body.get("anonymous").getAsBoolean();
        Preset preset = add(caller.id, title.getAsString().strip(), anonymous ? "anonymous" : caller.name,
                settings.getAsJsonObject().deepCopy());
        return Reply.json(200, preset.summary());
    }

    private Reply challenge(JsonObject body) {
        JsonElement name = body.get("name");
        if (name == null || !name.isJsonPrimitive()) return Reply.error(400, "name required");
        Challenge challenge = new Challenge(name.getAsString(), UUID.randomUUID().toString().replace("-", ""));
        String receipt = UUID.randomUUID().toString();
        challenges.put(receipt, challenge);
        JsonObject json = new JsonObject();
        json.addProperty("nonce", challenge.nonce);
        json.addProperty("receipt", receipt);
        return Reply.json(200, json);
    }

    /**
     * Single use: the receipt and the join it needs are both consumed. Without a join for the
     * nonce (or with an unknown receipt) the answer is 401.
     */
    private Reply complete(JsonObject body) {
        JsonElement receipt = body.get("receipt");
        Challenge challenge = receipt == null ? null : challenges.remove(receipt.getAsString());
        UUID joined = challenge == null ? null : joins.remove(challenge.nonce);
        if (joined == null) return Reply.error(401, "the session server saw no join for this challenge");
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Profile(joined, challenge.name));
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        return Reply.json(200, json);
    }

    /**
     * The session server's join: records that the profile (undashed id) joined serverId.
     */
    private Reply join(JsonObject body) {
        String accessToken = body.has("accessToken") ? body.get("accessToken").getAsString() : "";
        String profile = body.has("selectedProfile") ? body.get("selectedProfile").getAsString() : "";
        String serverId = body.has("serverId") ? body.get("serverId").getAsString() : "";
        // Any non-blank accessToken is accepted here, whatever profile it belongs to, where
        // Mojang's session server refuses a token that is invalid or does not match
        // selectedProfile with 403. In this stub, only a blank accessToken, a blank serverId or a
        // selectedProfile that is not 32 hex digits is refused, and with 400.
        if (accessToken.isBlank() || serverId.isBlank() || !profile.matches("[0-9a-fA-F]{32}")) {
            return Reply.error(400, "accessToken, selectedProfile and serverId required");
        }
        joins.put(serverId, UUID.fromString(profile.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5")));
        return new Reply(204, null, null);
    }

    private Preset add(UUID owner, String title, String author, JsonObject settings) {
        Preset preset = new Preset(nextCursor++, owner, title, author, settings);
        presets.add(preset);
        return preset;
    }

    private Preset find(String id) {
        UUID uuid = UUID.fromString(id);
        return presets.stream().filter(preset -> preset.id.equals(uuid)).findFirst().orElse(null);
    }
}
