/*
 * Stand-in for Fabric API's KeyMappingHelper (the API is not available here): only the members
 * macecore calls.
 */
package net.fabricmc.fabric.api.client.keymapping.v1;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Adds a mod's mapping to the game; a stand-in KeyMapping joins the key table when built. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        KeyMapping.resetMapping();
        return mapping;
    }

    /** The key the mapping is bound to now (KeyMapping's private key field). */
    public static InputConstants.Key getBoundKeyOf(KeyMapping mapping) {
        try {
            Field key = KeyMapping.class.getDeclaredField("key");
            key.setAccessible(true);
            return (InputConstants.Key) key.get(mapping);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("KeyMapping has no key field", e);
        }
    }
}
