/*
 * Stand-in for ModMenu's ConfigScreenFactory (host not available here): makes a mod's
 * configuration screen, which returns to the given parent screen when closed.
 */
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
