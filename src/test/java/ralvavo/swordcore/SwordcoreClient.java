/*
 * Test data: the companion swordcore mod's client state, with the public static fields that
 * SwordcoreBridge reads by reflection; src/test/resources/fabric.mod.json lists the mod as loaded.
 * Everything starts off, so the bridge redirects nothing until a test says so.
 */
package ralvavo.swordcore;

public class SwordcoreClient {
    public static boolean swordcoreOwnsAttack;
    public static boolean smartSwordActive;
    public static boolean macecoreSwapAssistRequested;
    public static Config swordConfig = new Config();

    public static class Config {
        public boolean shieldDisable;
    }
}
