/*
 * Sends the mod's HTTP requests to the community service, whose base URL can be pointed at a local
 * port. Plain reads go straight through send. Signed calls get a bearer token through
 * ResponseCache, which takes a callback that runs authenticate; authenticate proves account
 * ownership with a challenge, a session-server join and a completion call. send turns HTTP error
 * codes into exceptions whose messages PresetBrowserScreen shows.
 */
package ralvavo.macecore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;

final class CommunityApi {
    private static final String productionBaseUrl = "https://community.example/api/macecore/community/v1";
    private static final URI sessionJoinUri = URI.create("https://sessionserver.mojang.com/session/minecraft/join");
    /**
     * Redirects are never followed, and connecting is limited to 5 seconds.
     */
    private static final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();
    private static final ResponseCache cache = new ResponseCache();

    private CommunityApi() {
    }

    private static String resolveBaseUrl() {
        int port = Integer.getInteger("macecore.community.localPort", 0);
        return port > 0 && port <= 65_535
                ? "http://127.0.0.1:" + port + "/api/macecore/community/v1"
                : productionBaseUrl;
    }

    private static URI resolveSessionJoinUri() {
        int port = Integer.getInteger("macecore.community.sessionLocalPort", 0);
        return port > 0 && port <= 65_535
                ? URI.create("http://127.0.0.1:" + port + "/session/minecraft/join")
                : sessionJoinUri;
    }

    static JsonObject fetch(String path) throws Exception {
        return send(path, "GET", null, null);
    }

    /**
     * Sessions are keyed by profile id plus base URL, so switching the local port keeps separate
     * tokens. withSession receives one callback that authenticates and extracts "token" and
     * another that sends the request with it.
     */
    static JsonObject signedPresetRequest(String profileName, UUID profileId, String accessToken,
                                          String path, String method,
                                          JsonObject body) throws Exception {
        if (profileId == null) {
            throw new IOException("sign into Minecraft first");
        }
        String baseUrl = resolveBaseUrl();
        ResponseCache.CacheKey sessionKey = new ResponseCache.CacheKey(profileId, baseUrl);
        return cache.withSession(sessionKey, () ->
                authenticate(profileName, profileId, accessToken).get("token").getAsString(),
                token -> send(path, method, body, token));
    }

    /**
     * Checks the cache only, without authenticating; a null profile id gives false.
     */
    static boolean hasSession(UUID profileId) {
        if (profileId == null) {
            return false;
        }
        return cache.cachedSession(new ResponseCache.CacheKey(profileId, resolveBaseUrl())) != null;
    }

    /**
     * Uses withCachedSession and supplies no authentication callback, so the count request relies
     * on an existing session.
     */
    static JsonObject downloadPreset(UUID profileId, String path) throws Exception {
        return cache.withCachedSession(new ResponseCache.CacheKey(profileId, resolveBaseUrl()),
                token -> send(path + "/download", "POST", new JsonObject(), token));
    }

    /**
     * Builds a request to the base URL plus path with a 12-second timeout, and adds a JSON content
     * type only when there is a body. A 401 throws UnauthorizedException, a 429 throws a retry
     * message, and any other status of 400 or higher throws a message with the code. A blank body
     * yields an empty object, and a non-object body makes getAsJsonObject throw.
     */
    static JsonObject send(String path, String method, JsonObject body,
                           String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(resolveBaseUrl() + path))
                .timeout(Duration.ofSeconds(12))
                .header("Accept", "application/json");
        if (body != null) {
            request.header("Content-Type", "application/json");
        }
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        HttpResponse<String> response = http.send(request.method(method,
                        body == null
                                ? HttpRequest.BodyPublishers.noBody()
                                : HttpRequest.BodyPublishers.ofString(body.toString()))
                .build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() == 401) {
            throw new ResponseCache.UnauthorizedException();
        }
        if (response.statusCode() == 429) {
            throw new IOException("too many requests; try again shortly");
        }
        if (response.statusCode() >= 400) {
            throw new IOException("community request failed (" + response.statusCode() + ")");
        }
        return response.body().isBlank() ? new JsonObject() : JsonParser.parseString(response.body()).getAsJsonObject();
    }

    /**
     * Runs three steps in order. First it asks the service for a challenge, then posts a join to
     * the session server using the challenge nonce as serverId, and finally returns the challenge
     * receipt to get the session response. Any join status other than 204 fails.
     */
    static JsonObject authenticate(String profileName, UUID profileId,
                                   String accessToken) throws Exception {
        if (profileId == null || accessToken == null || accessToken.isBlank()) {
            throw new IOException("sign into Minecraft first");
        }
        JsonObject challengeRequest = new JsonObject();
        challengeRequest.addProperty("name", profileName);
        JsonObject challenge = send("/auth/challenge", "POST", challengeRequest, null);

        JsonObject join = new JsonObject();
        join.addProperty("accessToken", accessToken);
        // The session server gets the profile id without dashes.
        join.addProperty("selectedProfile", profileId.toString().replace("-", ""));
        join.addProperty("serverId", challenge.get("nonce").getAsString());
        HttpResponse<Void> joined = http.send(HttpRequest.newBuilder(resolveSessionJoinUri())
                        .timeout(Duration.ofSeconds(8))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(join.toString()))
                        .build(),
                HttpResponse.BodyHandlers.discarding());
        if (joined.statusCode() != 204) {
            throw new IOException("Minecraft could not verify this session");
        }
        JsonObject receipt = new JsonObject();
        receipt.addProperty("receipt", challenge.get("receipt").getAsString());
        return send("/auth/complete", "POST", receipt, null);
    }

    /**
     * Parsing through UUID rejects a malformed id with IllegalArgumentException and writes the
     * result in canonical lowercase, so equal ids always map to the same path.
     */
    static String presetPath(JsonObject preset) {
        UUID uuid = UUID.fromString(preset.get("id").getAsString());
        return "/presets/" + uuid;
    }
}
