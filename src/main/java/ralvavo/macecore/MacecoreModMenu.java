/*
 * ModMenu entry point (listed under "modmenu" in fabric.mod.json): offers MacecoreScreen as the
 * mod's configuration screen, returning to the screen it was opened from.
 */
package ralvavo.macecore;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class MacecoreModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new MacecoreScreen(parent);
    }
}
