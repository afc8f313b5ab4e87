/*
 * The settings on disk: macecoreConfig.load() reads config/mace-utils/core_config.json, migrates a
 * legacy core_config.toml to JSON, sanitizes what it read, and save() writes JSON. Each test works
 * on the runner's config dir and leaves it as it found it.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Works on the real config dir from FabricLoader, so each test saves and removes the JSON before
 * it runs and restores it afterwards.
 */
class ConfigFileTest {
    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("mace-utils");
    private static final Path JSON = DIR.resolve("core_config.json");
    private static final Path TOML = DIR.resolve("core_config.toml");
    private byte[] kept;

    @BeforeEach
    void clear() throws Exception {
        // kept stays null when there was no file, so restore then leaves no JSON behind.
        kept = Files.exists(JSON) ? Files.readAllBytes(JSON) : null;
        Files.deleteIfExists(JSON);
        // The directory may not exist yet, and the writes in each test need it.
        Files.createDirectories(DIR);
    }

    @AfterEach
    void restore() throws Exception {
        // The legacy test writes a TOML file, which is removed here whatever the migration did
        // with it.
        Files.deleteIfExists(TOML);
        Files.deleteIfExists(JSON);
        if (kept != null) Files.write(JSON, kept);
    }

    @Test
    void loadReadsJsonAndSanitizesIt() throws Exception {
        // An unknown enum name such as NONE gives AUTO, a null enum gives its default, a rate of 0
        // rises to 1, and an elySwapLength of 20 falls back to 8.
        Files.writeString(JSON, """
                {"axeSwapping": false, "macePreference": "NONE", "pearlCatching": null, "shieldDrainingRate": 0,
                 "Extras": {"elySwapLength": 20, "mode": null, "easingType": "easeIn"}}""");
        macecoreConfig config = macecoreConfig.load();
        assertFalse(config.axeSwapping);
        assertEquals(macecoreConfig.MacePreference.AUTO, config.macePreference);
        assertEquals(macecoreConfig.pearlTypes.safe, config.pearlCatching);
        assertEquals(1, config.shieldDrainingRate);
        assertEquals(8, config.Extras.elySwapLength);
        assertEquals(macecoreConfig.MySection.AAViewpoint.HEAD, config.Extras.mode);
        assertEquals(macecoreConfig.MySection.EasingType.easeIn, config.Extras.easingType);

        // An over-large rate is capped at 144 and a length of 1 is lifted to 5.
        Files.writeString(JSON, "{\"shieldDrainingRate\": 500, \"Extras\": {\"elySwapLength\": 1}}");
        config = macecoreConfig.load();
        assertEquals(144, config.shieldDrainingRate);
        assertEquals(5, config.Extras.elySwapLength);
        // A null section is replaced by its defaults.
        Files.writeString(JSON, "{\"Extras\": null}");
        assertEquals(8, macecoreConfig.load().Extras.elySwapLength);
        // An unreadable file gives the defaults.
        Files.writeString(JSON, "{\"axeSwapping\": false,");
        // axeSwapping reads true, the default, although the broken file set it false.
        assertTrue(macecoreConfig.load().axeSwapping);
    }

    @Test
    void legacyTomlIsMigratedToJson() throws Exception {
        // The lines mix a full-line comment, a trailing comment, an exponent, a quoted value, a
        // bare word, trailing text after a value, and a section other than Extras.
        Files.writeString(TOML, """
                # MaceCore settings
                axeSwapping = false # turned off
                tickVariance = 2.5e0
                pearlCatching = "ultra"
                shieldDrainingRate = 999
                shieldReturnDelay = four
                macePreference = "BREACH" extra
                [Extras]
                  elySwapLength = 6
                  mode = "FEET"
                [Other]
                swordSwapping = false
                """);
        macecoreConfig config = macecoreConfig.load();
        assertFalse(config.axeSwapping);
        assertEquals(2.5, config.tickVariance);
        assertEquals(macecoreConfig.pearlTypes.ultra, config.pearlCatching);
        // 999 is capped like 500 in the JSON test; "four" gives 4 and "BREACH" with trailing text
        // gives AUTO.
        assertEquals(144, config.shieldDrainingRate);
        assertEquals(4, config.shieldReturnDelay);
        assertEquals(macecoreConfig.MacePreference.AUTO, config.macePreference);
        assertEquals(6, config.Extras.elySwapLength);
        assertEquals(macecoreConfig.MySection.AAViewpoint.FEET, config.Extras.mode);
        // The [Other] section is ignored, so swordSwapping keeps its default.
        assertTrue(config.swordSwapping);
        // Loading the TOML has also written the JSON, with enums saved by name.
        JsonObject saved = JsonParser.parseString(Files.readString(JSON)).getAsJsonObject();
        assertEquals("ultra", saved.get("pearlCatching").getAsString());
        assertEquals("FEET", saved.getAsJsonObject("Extras").get("mode").getAsString());
    }

    @Test
    void saveWritesJsonThatLoadReadsBack() throws Exception {
        macecoreConfig config = new macecoreConfig();
        config.aimAssistSpeedMultiplier = 3.5F;
        config.Extras.autoTargetMode = macecoreConfig.AutoTargetMode.PLAYER;
        config.save();
        JsonObject saved = JsonParser.parseString(Files.readString(JSON)).getAsJsonObject();
        // A float is written as a JSON number and an enum by its name, and loading gives the value
        // back.
        assertEquals(3.5, saved.get("aimAssistSpeedMultiplier").getAsDouble());
        assertEquals("PLAYER", saved.getAsJsonObject("Extras").get("autoTargetMode").getAsString());
        assertEquals(macecoreConfig.AutoTargetMode.PLAYER, macecoreConfig.load().getAutoTargetMode());
    }
}
