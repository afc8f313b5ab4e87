/*
 * Registers six client key mappings in the MISC category through static initialisers, which run
 * when the class is first loaded. The getters return those same instances. Mappings given
 * InputConstants.UNKNOWN start unbound, and the others carry fixed default keyboard codes.
 */
package ralvavo.macecore;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class KeyBindings {
    /**
     * Unbound by default, so it stays inactive until the player assigns a key in the controls
     * menu.
     */
    public static final KeyMapping pearlCatchKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.maceutils.pearlcatch",
                    InputConstants.Type.KEYBOARD,
                    InputConstants.UNKNOWN.getValue(),
                    KeyMapping.Category.MISC
            )
    );
    public static final KeyMapping toggleSwordKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.maceutils.togglesword",
                    InputConstants.Type.KEYBOARD,
                    InputConstants.UNKNOWN.getValue(),
                    KeyMapping.Category.MISC
            )
    );
    /**
     * Defaults to the raw keyboard code 21 rather than to a GLFW constant.
     */
    public static final KeyMapping rightClickKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.maceutils.rightclick",
                    InputConstants.Type.KEYBOARD,
                    21,
                    KeyMapping.Category.MISC
            )
    );
    /**
     * Unbound by default, like the pearl catch mapping.
     */
    public static final KeyMapping resetTargetKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.maceutils.reset_target",
                    InputConstants.Type.KEYBOARD,
                    InputConstants.UNKNOWN.getValue(),
                    KeyMapping.Category.MISC
            )
    );
    /**
     * Defaults to the comma key under the translation key "key.maceutils.jump_tra".
     */
    public static final KeyMapping jumpTradeKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.maceutils.jump_tra",
                    InputConstants.Type.KEYBOARD,
                    GLFW.GLFW_KEY_COMMA,
                    KeyMapping.Category.MISC
            )
    );
    /**
     * Defaults to the raw keyboard code 10.
     */
    public static final KeyMapping dropStackKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.maceutils.drop_stack",
                    InputConstants.Type.KEYBOARD,
                    10,
                    KeyMapping.Category.MISC
            )
    );


    /**
     * These accessors return the static mappings, so every caller shares one pressed state for
     * each key.
     */
    public static KeyMapping getDropStackKey() {
        return dropStackKey;
    }

    public static KeyMapping getRightClickKey() {
        return rightClickKey;
    }

    public static KeyMapping getPearlCatchKey() {
        return pearlCatchKey;
    }

    public static KeyMapping getResetTargetKey() {
        return resetTargetKey;
    }

    public static KeyMapping getJumpTradeKey() {
        return jumpTradeKey;
    }

    public static KeyMapping getToggleSwordKey() {
        return toggleSwordKey;
    }
}
