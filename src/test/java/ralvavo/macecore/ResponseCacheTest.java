/*
 * ResponseCache's session rules: a cached token is reused per profile and base URL, a 401 drops
 * it and signs in once more, a second 401 or a failing sign-in passes up, and withCachedSession
 * never signs in. Last, CommunityApi recovers from a token the service stand-in no longer knows.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

import org.junit.jupiter.api.Test;

/**
 * signIn and send are local fakes: signIns counts sign-ins and sent records each token used. JUnit
 * creates a new instance per test, so every test starts with an empty cache.
 */
class ResponseCacheTest {
    private final ResponseCache cache = new ResponseCache();
    private final UUID profile = UUID.randomUUID();
    /**
     * Only used as a cache key; nothing is sent to this URL.
     */
    private final ResponseCache.CacheKey key = new ResponseCache.CacheKey(profile, "http://127.0.0.1:1/a");
    private final List<String> sent = new ArrayList<>();
    private int signIns;

    private String signIn() {
        // Tokens are numbered by sign-in count, so "token3" means three sign-ins happened.
        return "token" + ++signIns;
    }

    private String send(String token) {
        sent.add(token);
        return "sent with " + token;
    }

    @Test
    void reusesTheCachedTokenPerProfileAndBaseUrl() throws Exception {
        assertEquals("sent with token1", cache.withSession(key, this::signIn, this::send));
        // A newly built key with the same profile and URL finds the cached token, so keys compare
        // by value.
        assertEquals("sent with token1", cache.withSession(new ResponseCache.CacheKey(profile, key.baseUrl()), this::signIn, this::send));
        assertEquals(1, signIns);
        ResponseCache.CacheKey otherService = new ResponseCache.CacheKey(profile, "http://127.0.0.1:2/a");
        // A different base URL for the same profile needs its own sign-in, and the first key keeps
        // token1.
        assertEquals("sent with token2", cache.withSession(otherService, this::signIn, this::send));
        assertEquals("token1", cache.cachedSession(key));
    }

    @Test
    void a401DropsTheTokenAndSignsInOnceMoreASecond401PassesUp() throws Exception {
        cache.withSession(key, this::signIn, this::send);
        // token1 is refused once, so the cache drops it, signs in for token2 and retries, and the
        // retry succeeds.
        assertEquals("sent with token2", cache.withSession(key, this::signIn, token -> {
            if (token.equals("token1")) throw new ResponseCache.UnauthorizedException();
            return send(token);
        }));
        assertEquals("token2", cache.cachedSession(key));
        sent.clear();
        assertThrows(ResponseCache.UnauthorizedException.class, () -> cache.withSession(key, this::signIn, token -> {
            send(token);
            throw new ResponseCache.UnauthorizedException();
        }));
        // Only one retry: token2 is refused, token3 is signed in and also refused, and then the
        // 401 is thrown to the caller.
        assertEquals(List.of("token2", "token3"), sent);
        assertEquals(3, signIns);
    }

    @Test
    void failingSignInPassesUpAndOtherFailuresKeepTheToken() throws Exception {
        IOException down = new IOException("down");
        // The sign-in's own exception passes up unchanged, with no token cached and nothing sent.
        assertSame(down, assertThrows(IOException.class, () -> cache.withSession(key, () -> {
            throw down;
        }, this::send)));
        assertNull(cache.cachedSession(key));
        assertEquals(List.of(), sent);
        cache.withSession(key, this::signIn, this::send);
        assertThrows(IOException.class, () -> cache.withSession(key, this::signIn, token -> {
            throw new IOException("too many requests; try again shortly");
        }));
        // A failure other than 401 keeps the cached token, so the next call reuses it without
        // signing in.
        assertEquals("token1", cache.cachedSession(key));
        assertEquals(1, signIns);
    }

    @Test
    void withCachedSessionNeverSignsIn() throws Exception {
        // With no cached token, nothing is sent and it fails as unauthorized.
        assertThrows(ResponseCache.UnauthorizedException.class, () -> cache.withCachedSession(key, this::send));
        assertEquals(List.of(), sent);
        cache.withSession(key, this::signIn, this::send);
        assertEquals("sent with token1", cache.withCachedSession(key, this::send));
        assertThrows(ResponseCache.UnauthorizedException.class, () -> cache.withCachedSession(key, token -> {
            throw new ResponseCache.UnauthorizedException();
        }));
        // A 401 drops the token, but unlike withSession it does not sign in again: signIns is
        // still 1.
        assertNull(cache.cachedSession(key));
        assertEquals(1, signIns);
    }

    @Test
    void communityApiSignsInAgainWhenTheServiceRefusesTheCachedToken() throws Exception {
        // Ensures the service is running before its port property is read.
        TestClient.service();
        User user = Minecraft.getInstance().getUser();
        Map<ResponseCache.CacheKey, String> sessions = PresetBrowserTest.sessions();
        ResponseCache.CacheKey session = new ResponseCache.CacheKey(user.getProfileId(),
                "http://127.0.0.1:" + System.getProperty("macecore.community.localPort") + "/api/macecore/community/v1");
        // A token the service never issued, so the first attempt is refused.
        sessions.put(session, "forgotten");
        // Succeeds despite the bad token: the refusal drops it, CommunityApi signs in again and
        // repeats the request.
        assertFalse(CommunityApi.signedPresetRequest(user.getName(), user.getProfileId(), user.getAccessToken(),
                "/premium/entitlement", "GET", null).get("paid").getAsBoolean());
        assertNotEquals("forgotten", sessions.get(session));
    }
}
