/*
 * Tracks a pair of objects by identity together with the last UUID seen for that pair. updateUuid
 * returns true only for a non-null UUID that differs from the stored one. setPair clears that
 * memory whenever either object changes, so the first UUID after a new pair always counts as new.
 */
package ralvavo.macecore;

import java.util.UUID;

public final class TargetTracker {
    private Object first;
    private Object second;
    private UUID lastUuid;

    public void setPair(Object first, Object second) {
        // Uses reference comparison, so an equal but distinct object still resets the stored UUID.
        if (this.first != first || this.second != second) {
            this.first = first;
            this.second = second;
            this.lastUuid = null;
        }
    }

    public boolean updateUuid(UUID uuid) {
        if (uuid == null || uuid.equals(lastUuid)) return false;
        lastUuid = uuid;
        return true;
    }
}
