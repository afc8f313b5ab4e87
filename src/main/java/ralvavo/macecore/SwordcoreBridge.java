/*
 * Reads flags and config from the swordcore mod through reflection, and decides from them and the
 * crosshair target whether a use should become an attack. Each flag lookup finds its public static
 * field on first use and caches it. A missing mod, class or field, or any reflective error, yields
 * false, so the bridge never throws. shouldRedirectUse is the main caller of the lookups.
 */
package ralvavo.macecore;

import java.lang.reflect.Field;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Optional soft-dependency on Swordcore. macecore reads Swordcore's
 * client state by reflection.
 */
public final class SwordcoreBridge {

    /**
     * Boxed so null can mean not yet checked; the loader is asked once.
     */
    private static Boolean modLoaded;
    /**
     * Cached Field handles, found on first successful lookup and reused after that.
     */
    private static Field swordConfigField;
    private static Field shieldDisableField;

    private static Field ownsAttackField;
    private static Field swapAssistField;

    private SwordcoreBridge() {
    }

    /**
     * True when a use at a living player under the crosshair should be redirected
     * into an attack. Either: Swordcore owns the attack or Smart Swords is active
     * (and swap-assist is not requested), or the user has shield-disable enabled,
     * the target is blocking with a shield and the player holds a sword.
     */
    public static boolean shouldRedirectUse(Minecraft client) {
        // A routing already in progress always blocks a redirect, before any other check.
        if (MacecoreClient.smartRRoutingInProgress) return false;
        if (!isModLoaded() || client == null || client.player == null) {
            return false;
        }
        if (!(client.crosshairPickEntity instanceof Player target) || !target.isAlive()) {
            return false;
        }
        // Owning the attack or an active smart sword redirects only while no swap assist is
        // requested.
        if (ownsAttack() && !isSwapAssistRequested()) {
            return true;
        }
        if (isSmartSwordActive() && !isSwapAssistRequested()) {
            return true;
        }
        if (!isShieldDisabled()) {
            return false;
        }
        // The shield check needs the target to be using a shield, and the sword check matches the
        // item's string form.
        return isBlockingWithShield(target) && isSwordStack(client.player.getMainHandItem());
    }

    public static boolean isSmartSwordActive() {
        if (!isModLoaded()) return false;
        try {
            if (smartSwordField == null) {
                Class swordCoreClient = Class.forName("ralvavo.swordcore.SwordcoreClient");
                smartSwordField = swordCoreClient.getField("smartSwordActive");
            }
            // The field is static, so it is read with a null instance.
            return smartSwordField.getBoolean(null);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return false;
        }
    }

    private static Field smartSwordField;

    /** True while Swordcore requests its swap-assist from macecore. */
    public static boolean isSwapAssistRequested() {
        if (!isModLoaded()) return false;
        try {
            if (swapAssistField == null) {
                Class swordCoreClient = Class.forName("ralvavo.swordcore.SwordcoreClient");
                swapAssistField = swordCoreClient.getField("macecoreSwapAssistRequested");
            }
            return swapAssistField.getBoolean(null);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return false;
        }
    }

    /** True while Swordcore owns the attack. */
    private static boolean ownsAttack() {
        if (!isModLoaded()) return false;
        try {
            if (ownsAttackField == null) {
                Class swordCoreClient = Class.forName("ralvavo.swordcore.SwordcoreClient");
                ownsAttackField = swordCoreClient.getField("swordcoreOwnsAttack");
            }
            return ownsAttackField.getBoolean(null);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return false;
        }
    }

    private static boolean isShieldDisabled() {
        if (!isModLoaded()) {
            return false;
        }
        try {
            // If the config object is still null at the first lookup, shieldDisableField stays
            // unset and the lookup is tried again on the next call.
            if (swordConfigField == null || shieldDisableField == null) {
                Class swordCoreClient = Class.forName("ralvavo.swordcore.SwordcoreClient");
                swordConfigField = swordCoreClient.getField("swordConfig");
                Object config = swordConfigField.get(null);
                if (config == null) {
                    return false;
                }
                shieldDisableField = config.getClass().getField("shieldDisable");
            }
            // The config object is read again on each call rather than cached, so a replaced
            // config is seen.
            Object config = swordConfigField.get(null);
            return config != null && shieldDisableField.getBoolean(config);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return false;
        }
    }

    private static boolean isModLoaded() {
        if (modLoaded == null) {
            modLoaded = FabricLoader.getInstance().isModLoaded("swordcore");
        }
        return modLoaded;
    }

    private static boolean isSwordStack(ItemStack stack) {
        return stack != null && stack.getItem().toString().contains("sword");
    }

    private static boolean isBlockingWithShield(Player target) {
        // Checks that the target is using a shield right now rather than calling isBlocking.
        return target != null && target.isUsingItem() && target.getUseItem().is(Items.SHIELD);
    }
}
