/*
 * PresetCodec's rules: its export re-imports, a preset needs schema 1 and settings, values are
 * strictly typed and range-checked, any bad entry leaves the config untouched, and session-only
 * keys are skipped unless asked for.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/**
 * Each case builds its own macecoreConfig, so its defaults are the baseline that applied or
 * rejected presets are compared against.
 */
class PresetCodecTest {
    @Test
    void exportClampsIntoTheAcceptedRangesAndReimports() {
        macecoreConfig config = new macecoreConfig();
        config.aimAssistLenience = 200;
        config.aimAssistSpeedMultiplier = Float.NaN;
        config.pearlCatchDelay = 9;
        config.pearlReturnAngle = -120;
        config.shieldDrainingRate = 0;
        config.elySwap = false;
        config.aimAssist = true;
        config.macePreference = macecoreConfig.MacePreference.BREACH;
        // Each out-of-range value is clamped on export: 200 → 180, NaN → 0, 9 → 5, -120 → -90, 0 →
        // 1.
        JsonObject settings = PresetCodec.toPresetJson(config);
        assertEquals(180, settings.get("aimAssistLenience").getAsDouble());
        assertEquals(0, settings.get("aimAssistSpeedMultiplier").getAsDouble());
        assertEquals(5, settings.get("pearlCatchDelay").getAsInt());
        assertEquals(-90, settings.get("pearlReturnAngle").getAsInt());
        assertEquals(1, settings.get("shieldDrainingRate").getAsInt());
        macecoreConfig copy = new macecoreConfig();
        // applyPreset returns how many entries it skipped. A clamped export re-imports with none
        // skipped and exports identically.
        assertEquals(0, PresetCodec.applyPreset(copy, preset(settings.toString()), true));
        assertEquals(settings, PresetCodec.toPresetJson(copy));
    }

    @Test
    void needsSchemaOneAndSettings() {
        // Six cases: schema missing, schema as a string, schema 2, schema 1.5, settings missing,
        // and settings empty.
        for (String json : new String[] {"{\"settings\":{\"smartR\":true}}", "{\"schema\":\"1\",\"settings\":{\"smartR\":true}}",
                "{\"schema\":2,\"settings\":{\"smartR\":true}}", "{\"schema\":1.5,\"settings\":{\"smartR\":true}}",
                "{\"schema\":1}", "{\"schema\":1,\"settings\":{}}"}) {
            rejects(JsonParser.parseString(json).getAsJsonObject());
        }
    }

    @Test
    void strictTypesAndRangesRejectTheWholePreset() {
        // Cases cover JSON values of the wrong type, enum names in the wrong case or unknown, a
        // key the codec does not know, and numbers just outside their range or not whole.
        for (String bad : new String[] {"\"axeSwapping\":\"true\"", "\"axeSwapping\":1", "\"axeSwapping\":null",
                "\"pearlCatchDelay\":\"3\"", "\"aimAssistLenience\":true", "\"macePreference\":\"breach\"",
                "\"aimAssistMode\":\"SOMETIMES\"", "\"pearlTighteningMode\":\"AUTO\"", "\"fov\":70",
                "\"pearlCatchDelay\":6", "\"pearlCatchDelay\":-1", "\"pearlCatchDelay\":2.5",
                "\"aimAssistLenience\":180.01", "\"aimAssistSpeedMultiplier\":5.5", "\"shieldDrainingRate\":0"}) {
            // The valid entry first shows that nothing is written before the bad one is found.
            rejects(preset("{\"smartR\":true," + bad + "}"));
        }
        macecoreConfig config = new macecoreConfig();
        // Bounds themselves are accepted, and 5.0 counts as a whole number for the int key
        // pearlCatchDelay.
        assertEquals(0, PresetCodec.applyPreset(config, preset("{\"pearlCatchDelay\":5.0,\"pearlCatchAngle\":0,"
                + "\"pearlReturnAngle\":-90,\"aimAssistLenience\":180,\"shieldDrainingRate\":144}"), true));
        assertEquals(5, config.pearlCatchDelay);
        assertEquals(-90, config.pearlReturnAngle);
        assertEquals(180, config.aimAssistLenience);
        assertEquals(144, config.shieldDrainingRate);
    }

    @Test
    void skipsSessionOnlyKeysUnlessAskedAndMapsModes() {
        macecoreConfig config = new macecoreConfig();
        config.pearlCatching = macecoreConfig.pearlTypes.ultra;
        config.pearlTensioning = true;
        JsonObject preset = preset("{\"elySwap\":false,\"shieldDrainingRate\":10,\"aimAssistMode\":\"SHIELD_SLAM_ONLY\","
                + "\"smartR\":true,\"pearlCatching\":true,\"pearlTighteningMode\":\"OFF\"}");
        // Without session-only keys, three entries are reported skipped; elySwap and
        // shieldDrainingRate keep their values, as checked next.
        assertEquals(3, PresetCodec.applyPreset(config, preset, false));
        assertTrue(config.elySwap);
        assertEquals(60, config.shieldDrainingRate);
        // SHIELD_SLAM_ONLY is a mode that leaves the plain aimAssist switch off.
        assertFalse(config.aimAssist);
        assertTrue(config.smartR);
        // true keeps a pearlCatching mode that is already on, so ultra stays ultra.
        assertEquals(macecoreConfig.pearlTypes.ultra, config.pearlCatching);
        // pearlTighteningMode OFF also turns pearlTensioning off.
        assertFalse(config.pearlTensioning);
        assertEquals(macecoreConfig.PearlTighteningMode.OFF, config.getPearlTighteningMode());
        // Allowing session-only keys writes elySwap and shieldDrainingRate, and the skipped count
        // drops from 3 to 1.
        assertEquals(1, PresetCodec.applyPreset(config, preset, true));
        assertFalse(config.elySwap);
        assertEquals(10, config.shieldDrainingRate);
        config.pearlCatching = macecoreConfig.pearlTypes.off;
        PresetCodec.applyPreset(config, preset("{\"pearlCatching\":true}"), false);
        // From off, true picks safe as the mode.
        assertEquals(macecoreConfig.pearlTypes.safe, config.pearlCatching);
        PresetCodec.applyPreset(config, preset("{\"pearlCatching\":false,\"aimAssistMode\":\"ON\"}"), false);
        assertEquals(macecoreConfig.pearlTypes.off, config.pearlCatching);
        assertTrue(config.aimAssist);
    }

    /**
     * Wraps bare settings in a valid schema 1 preset, so each case differs only in its settings.
     */
    private static JsonObject preset(String settings) {
        return JsonParser.parseString("{\"schema\":1,\"settings\":" + settings + "}").getAsJsonObject();
    }

    private static void rejects(JsonObject preset) {
        macecoreConfig config = new macecoreConfig();
        JsonObject before = PresetCodec.toPresetJson(config);
        // preset::toString names the failing case in the assertion message. The second assertion
        // proves no field changed before the exception.
        assertThrows(IllegalArgumentException.class, () -> PresetCodec.applyPreset(config, preset, true), preset::toString);
        assertEquals(before, PresetCodec.toPresetJson(config), preset::toString);
    }
}
