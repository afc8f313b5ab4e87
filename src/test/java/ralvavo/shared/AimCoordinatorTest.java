/*
 * AimCoordinator's rule: one owner holds aim per tick, the holder may claim again (keeping its
 * higher priority), a strictly higher priority takes over, and a new tick starts afresh. Negative
 * ticks keep these claims apart from the client's own.
 */
package ralvavo.shared;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AimCoordinatorTest {
    @Test
    void oneOwnerHoldsEachTickUntilAHigherPriorityTakesOver() {
        assertTrue(AimCoordinator.claim("a", 100, -10));
        assertFalse(AimCoordinator.claim("b", 100, -10));
        assertTrue(AimCoordinator.claim("a", 50, -10));
        assertFalse(AimCoordinator.claim("b", 100, -10));
        assertTrue(AimCoordinator.claim("b", 101, -10));
        assertFalse(AimCoordinator.claim("a", 100, -10));
        assertTrue(AimCoordinator.claim("a", 1, -9));
    }
}
