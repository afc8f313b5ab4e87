/*
 * Stand-in for ModMenu's ModMenuApi (host not available here): the "modmenu" entry point, which
 * offers a mod's configuration screen. A mod that offers none keeps the default, whose factory
 * makes no screen.
 */
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
