/*
 * At client initialisation, scans every loaded mod id and sets a flag when an id contains
 * "cartcore" or "crystalcore", printing each id to standard output. extraRive is never set here.
 * Other classes skip their work while it is true.
 */
package ralvavo.macecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public class compatLayer implements ClientModInitializer {
    public static boolean crystalCoreLoaded = false;
    public static boolean cartCoreLoaded = false;

    public static boolean extraRive = false;

    @Override
    public void onInitializeClient() {
        FabricLoader.getInstance().getAllMods().forEach((mod) -> {
            String modId = mod.getMetadata().getId();
            System.out.println(modId);
            // The test is a substring match, so any id that merely contains the text also sets the
            // flag.
            if (mod.getMetadata().getId().contains("cartcore")){
                cartCoreLoaded = true;
            }
            if (mod.getMetadata().getId().contains("crystalcore")){
                crystalCoreLoaded = true;
            }

        });

    }
}
