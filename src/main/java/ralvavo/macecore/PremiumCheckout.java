/*
 * Talks to the community service's billing for the signed-in profile, through CommunityApi's
 * signed requests. open asks for a checkout link off the client thread. entitled gives the last
 * entitlement answer for the current profile and refreshes it in the background; it is false until
 * the service has said "paid" for that profile.
 */
package ralvavo.macecore;

import com.google.gson.JsonObject;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

final class PremiumCheckout {
    private static final long REFRESH_NANOS = TimeUnit.SECONDS.toNanos(60);

    /**
     * One billing answer: whether this profile has paid.
     */
    private record Entitlement(UUID profileId, boolean paid) {
    }

    private static final AtomicBoolean refreshing = new AtomicBoolean();
    private static volatile Entitlement lastAnswer;
    private static volatile UUID checkedProfile;
    private static volatile long checkedAt;

    private PremiumCheckout() {
    }

    /**
     * The profile is read on the calling (client) thread; the request runs on the common pool.
     * The service's "url" goes to onLink; any failure, including a malformed link, runs onFailure.
     */
    static void open(Consumer<URI> onLink, Runnable onFailure) {
        User user = Minecraft.getInstance().getUser();
        String name = user.getName();
        UUID profileId = user.getProfileId();
        String accessToken = user.getAccessToken();
        CompletableFuture.runAsync(() -> {
            URI link;
            try {
                link = URI.create(CommunityApi.signedPresetRequest(name, profileId, accessToken,
                        "/premium/checkout", "POST", new JsonObject()).get("url").getAsString());
            } catch (Exception exception) {
                onFailure.run();
                return;
            }
            onLink.accept(link);
        });
    }

    /**
     * Never blocks: returns the last answer for the current profile, and starts a background
     * refresh when the profile changed or the last one began 60 seconds ago or more. A failed
     * refresh keeps the last answer, so without one from the service this stays false.
     */
    static boolean entitled() {
        Minecraft minecraft = Minecraft.getInstance();
        User user = minecraft == null ? null : minecraft.getUser();
        UUID profileId = user == null ? null : user.getProfileId();
        if (profileId == null) {
            return false;
        }
        long now = System.nanoTime();
        if ((!profileId.equals(checkedProfile) || now - checkedAt >= REFRESH_NANOS)
                && refreshing.compareAndSet(false, true)) {
            checkedProfile = profileId;
            checkedAt = now;
            String name = user.getName();
            String accessToken = user.getAccessToken();
            CompletableFuture.runAsync(() -> {
                try {
                    boolean paid = CommunityApi.signedPresetRequest(name, profileId, accessToken,
                            "/premium/entitlement", "GET", null).get("paid").getAsBoolean();
                    lastAnswer = new Entitlement(profileId, paid);
                } catch (Exception ignored) {
                    // Offline or refused: the next refresh asks again.
                } finally {
                    refreshing.set(false);
                }
            });
        }
        Entitlement answer = lastAnswer;
        return answer != null && answer.profileId().equals(profileId) && answer.paid();
    }
}
