/*
 * Client entry point for the mod loader; its initialization hook does no work.
 */
package ralvavo.macecore;

import net.fabricmc.api.ClientModInitializer;

public class MacecoreClientInit implements ClientModInitializer {
    private static int counter = 0;
    private static int lastId = -1;

    @Override
    public void onInitializeClient() {
    }
}
