package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class WeaponSwapTest {
    @Test
    void swordFallingAboveZombieSwapsToDensityMaceHitsOnceAndReturns() {
        Minecraft mc = TestClient.fresh();
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.fallAboveZombie(mc);
        TestClient.click(mc, TestClient.ATTACK);
        assertEquals(1, mc.gameMode.attacks.size());
        assertTrue(mc.gameMode.attacks.get(0).weapon().is(Items.MACE));
        assertEquals(0, mc.gameMode.attacks.get(0).slot());
        TestClient.run(mc, 2);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        assertEquals(1, mc.gameMode.attacks.size());
    }
}
