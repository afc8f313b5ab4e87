/*
 * Stand-in for Minecraft's Options (host not available here): only the members macecore calls. The
 * game's own key mappings, and save, which records every mapping's key (savedKeys, by mapping
 * name) as the options file would.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;
import java.util.TreeMap;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYBOARD, 32, KeyMapping.Category.MOVEMENT);
    public final Map<String, String> savedKeys = new TreeMap<>();

    public void save() {
        for (KeyMapping mapping : KeyMapping.all()) savedKeys.put(mapping.getName(), mapping.saveString());
    }
}
