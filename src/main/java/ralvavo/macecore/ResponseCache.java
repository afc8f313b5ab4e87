/*
 * Holds the community session tokens CommunityApi signs its requests with, one per profile id and
 * base URL. withSession uses the cached token or signs in and caches the new one; when the service
 * answers 401 the token is dropped and it signs in once more. withCachedSession never signs in.
 */
package ralvavo.macecore;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

final class ResponseCache {
    /**
     * One session per profile id and base URL.
     */
    record CacheKey(UUID profileId, String baseUrl) {
    }

    /**
     * Thrown for a 401: the service does not know (or no longer accepts) the token.
     */
    static final class UnauthorizedException extends IOException {
        UnauthorizedException() {
            super("community request failed (401)");
        }
    }

    /**
     * Sends one request with the given bearer token.
     */
    @FunctionalInterface
    interface TokenRequest<T> {
        T send(String token) throws Exception;
    }

    private final Map<CacheKey, String> tokens = new ConcurrentHashMap<>();

    /**
     * Sends the request with the cached token, signing in first through authenticate when there is
     * none. A 401 drops the token it used and retries once with a fresh sign-in; a failing sign-in
     * is thrown as it is.
     */
    <T> T withSession(CacheKey key, Callable<String> authenticate, TokenRequest<T> request) throws Exception {
        String token = tokens.get(key);
        if (token == null) {
            token = signIn(key, authenticate);
        }
        try {
            return request.send(token);
        } catch (UnauthorizedException expired) {
            tokens.remove(key, token);
            return request.send(signIn(key, authenticate));
        }
    }

    /**
     * Sends the request only with an already cached token; without one, or on a 401 (which drops
     * the token), it throws UnauthorizedException.
     */
    <T> T withCachedSession(CacheKey key, TokenRequest<T> request) throws Exception {
        String token = tokens.get(key);
        if (token == null) {
            throw new UnauthorizedException();
        }
        try {
            return request.send(token);
        } catch (UnauthorizedException expired) {
            tokens.remove(key, token);
            throw expired;
        }
    }

    /**
     * The cached token, or null when this key has no session.
     */
    String cachedSession(CacheKey key) {
        return tokens.get(key);
    }

    private String signIn(CacheKey key, Callable<String> authenticate) throws Exception {
        String token = authenticate.call();
        tokens.put(key, token);
        return token;
    }
}
