/*
 * The mod joined as the launcher joins it: the accessor and invoker mixins are on their targets
 * and a hit fired through forceAttack outside key handling reaches the game unrouted.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import ralvavo.macecore.mixin.client.forceAttack;
import ralvavo.macecore.mixin.client.keyAccess;

class LauncherTest {
    @Test
    void mixinsAreAppliedAndTheModIsLoaded() {
        Minecraft mc = TestClient.fresh();
        assertTrue(FabricLoader.getInstance().isModLoaded("macecore"));
        assertEquals(21, ((keyAccess) KeyBindings.getRightClickKey()).getKey().getValue());
        assertTrue(mc.player instanceof LastRotationAccess);
        assertTrue(((forceAttack) mc).callStartAttack());
        assertEquals(1, mc.gameMode.attacks.size());
        assertEquals(mc.crosshairPickEntity, mc.gameMode.attacks.get(0).target());
    }
}
