/*
 * Converts the client config to a flat JSON settings object and applies such an object back onto
 * it. toPresetJson clamps numbers into the same ranges applyPreset accepts, so its own output
 * re-imports. applyPreset first parses and validates every entry into a list of deferred writes.
 * Any bad key, type or value throws before a single field changes. Only then does it run the
 * writes, saving once, and report how many entries it skipped.
 */
package ralvavo.macecore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Static helpers only, and the private constructor stops instantiation.
 */
final class PresetCodec {
    private PresetCodec() {
    }

    /**
     * Returns just the inner settings object. applyPreset expects it nested under a "settings" key
     * beside a numeric "schema" of 1.
     */
    static JsonObject toPresetJson(macecoreConfig config) {
        JsonObject settings = new JsonObject();
        settings.addProperty("axeSwapping", config.axeSwapping);
        // The enum is collapsed to on or off. The import side maps true back onto a mode.
        settings.addProperty("pearlCatching", config.pearlCatching != macecoreConfig.pearlTypes.off);
        settings.addProperty("swordSwapping", config.swordSwapping);
        settings.addProperty("spearSwapping", config.spearSwapping);
        settings.addProperty("emptySwapping", config.emptySwapping);
        settings.addProperty("shieldSlamming", config.shieldSlamming);
        settings.addProperty("smartR", config.smartR);
        settings.addProperty("fallingTrigger", config.fallingTrigger);
        settings.addProperty("airPots", config.airPots);
        settings.addProperty("windRightClick", config.windRightClick);
        settings.addProperty("rocketBoost", config.rocketBoost);
        settings.addProperty("jumpWindCharge", config.jumpWindCharge);
        settings.addProperty("doublePop", config.doublePop);
        settings.addProperty("spearAutoEngage", config.spearAutoEngage);
        settings.addProperty("shieldReturnSlot", config.shieldReturnSlot);
        settings.addProperty("pearlRestoreAngle", config.pearlRestoreAngle);
        settings.addProperty("pearlReturnPrevious", config.pearlReturnPrevious);
        settings.addProperty("elySwap", config.elySwap);
        settings.addProperty("elytraPotting", config.elytraPotting);
        settings.addProperty("shieldDraining", config.shieldDraining);
        settings.addProperty("swordSwapDensityOnly", config.Extras.swordSwapDensityOnly);
        settings.addProperty("elytraBounce", config.Extras.elytraBounce);
        settings.addProperty("aimAssistFallOnly", config.Extras.aimAssistFallOnly);
        settings.addProperty("horizontalAssist", config.Extras.horizontalAssist);
        settings.addProperty("mobAutoTarget", config.Extras.mobAutoTarget);
        // Out-of-range values are clamped, for example a lenience of 200 becomes 180. NaN or
        // infinite values become the minimum.
        settings.addProperty("aimAssistLenience", clampDouble(config.aimAssistLenience, 0d, 180d));
        settings.addProperty("aimAssistSpeedMultiplier", clampDouble(config.aimAssistSpeedMultiplier, 0d, 5d));
        settings.addProperty("aimAssistRangeInBlocks", clampDouble(config.aimAssistRangeInBlocks, 0d, 32d));
        // The int cast drops any fraction after clamping, for example 4.9 becomes 4.
        settings.addProperty("pearlCatchDelay", (int) clampDouble(config.pearlCatchDelay, 0d, 5d));
        settings.addProperty("pearlCatchAngle", (int) clampDouble(config.pearlCatchAngle, 0d, 90d));
        settings.addProperty("pearlReturnAngle", (int) clampDouble(config.pearlReturnAngle, -90d, 90d));
        settings.addProperty("shieldDrainingRate", (int) clampDouble(config.shieldDrainingRate, 1d, macecoreConfig.MAX_SHIELD_DRAIN_RATE));
        settings.addProperty("macePreference", config.macePreference.name());
        // Only ON or OFF is ever written for aimAssistMode.
        settings.addProperty("aimAssistMode", config.aimAssist ? "ON" : "OFF");
        settings.addProperty("pearlTighteningMode", config.getPearlTighteningMode().name());
        settings.addProperty("autoTargetMode", config.getAutoTargetMode().name());
        return settings;
    }

    // returns the number of settings that were not applied
    static int applyPreset(macecoreConfig config, JsonObject preset, boolean includeSessionOnly) {
        // The 1-to-1 range means a missing, non-numeric or non-1 schema already throws inside
        // readInt.
        if (readInt(preset.get("schema"), 1, 1) != 1)
            throw new IllegalArgumentException("unsupported preset version");

        // Null when the key is absent, which the next check rejects along with an empty object.
        JsonObject settings = preset.getAsJsonObject("settings");
        if (settings == null || settings.size() == 0)
            throw new IllegalArgumentException("empty preset");

        // Writes are collected rather than applied so a later invalid entry leaves the config
        // unchanged. For example, smartR true followed by pearlCatchDelay 9 throws on the delay,
        // and smartR is never set.
        var updates = new ArrayList<Runnable>();
        int skipped = 0;
        for (var entry : settings.entrySet()) {
            String key = entry.getKey();
            var value = entry.getValue();
            // Each case reads and checks its value now, throwing on a wrong type or range, and
            // yields a lambda that assigns it later.
            Runnable update = switch (key) {
                case "axeSwapping" -> { var v = readBoolean(value); yield () -> config.axeSwapping = v; }
                // False sets off. True keeps any existing non-off mode and picks safe only when
                // the mode is off or null.
                case "pearlCatching" -> { var v = readBoolean(value); yield () -> { if (!v) config.pearlCatching = macecoreConfig.pearlTypes.off; else if (config.pearlCatching == null || config.pearlCatching == macecoreConfig.pearlTypes.off) config.pearlCatching = macecoreConfig.pearlTypes.safe; }; }
                case "swordSwapping" -> { var v = readBoolean(value); yield () -> config.swordSwapping = v; }
                case "spearSwapping" -> { var v = readBoolean(value); yield () -> config.spearSwapping = v; }
                case "emptySwapping" -> { var v = readBoolean(value); yield () -> config.emptySwapping = v; }
                case "shieldSlamming" -> { var v = readBoolean(value); yield () -> config.shieldSlamming = v; }
                case "smartR" -> { var v = readBoolean(value); yield () -> config.smartR = v; }
                case "fallingTrigger" -> { var v = readBoolean(value); yield () -> config.fallingTrigger = v; }
                case "airPots" -> { var v = readBoolean(value); yield () -> config.airPots = v; }
                case "windRightClick" -> { var v = readBoolean(value); yield () -> config.windRightClick = v; }
                case "rocketBoost" -> { var v = readBoolean(value); yield () -> config.rocketBoost = v; }
                case "jumpWindCharge" -> { var v = readBoolean(value); yield () -> config.jumpWindCharge = v; }
                case "doublePop" -> { var v = readBoolean(value); yield () -> config.doublePop = v; }
                case "spearAutoEngage" -> { var v = readBoolean(value); yield () -> config.spearAutoEngage = v; }
                case "shieldReturnSlot" -> { var v = readBoolean(value); yield () -> config.shieldReturnSlot = v; }
                case "pearlRestoreAngle" -> { var v = readBoolean(value); yield () -> config.pearlRestoreAngle = v; }
                case "pearlReturnPrevious" -> { var v = readBoolean(value); yield () -> config.pearlReturnPrevious = v; }
                case "elySwap" -> { var v = readBoolean(value); yield () -> config.elySwap = v; }
                case "elytraPotting" -> { var v = readBoolean(value); yield () -> config.elytraPotting = v; }
                case "shieldDraining" -> { var v = readBoolean(value); yield () -> config.shieldDraining = v; }
                case "swordSwapDensityOnly" -> { var v = readBoolean(value); yield () -> config.Extras.swordSwapDensityOnly = v; }
                case "elytraBounce" -> { var v = readBoolean(value); yield () -> config.Extras.elytraBounce = v; }
                case "aimAssistFallOnly" -> { var v = readBoolean(value); yield () -> config.Extras.aimAssistFallOnly = v; }
                case "horizontalAssist" -> { var v = readBoolean(value); yield () -> config.Extras.horizontalAssist = v; }
                case "mobAutoTarget" -> { var v = readBoolean(value); yield () -> config.Extras.mobAutoTarget = v; }
                case "aimAssistLenience" -> { var v = readDouble(value, 0d, 180d); yield () -> config.aimAssistLenience = v; }
                // The value is range-checked as a double, then narrowed to float for the field.
                case "aimAssistSpeedMultiplier" -> { var v = (float) readDouble(value, 0d, 5d); yield () -> config.aimAssistSpeedMultiplier = v; }
                case "aimAssistRangeInBlocks" -> { var v = readDouble(value, 0d, 32d); yield () -> config.aimAssistRangeInBlocks = v; }
                case "pearlCatchDelay" -> { var v = readInt(value, 0, 5); yield () -> config.pearlCatchDelay = v; }
                case "pearlCatchAngle" -> { var v = readInt(value, 0, 90); yield () -> config.pearlCatchAngle = v; }
                case "pearlReturnAngle" -> { var v = readInt(value, -90, 90); yield () -> config.pearlReturnAngle = v; }
                case "shieldDrainingRate" -> { var v = readInt(value, 1, macecoreConfig.MAX_SHIELD_DRAIN_RATE); yield () -> config.shieldDrainingRate = v; }
                // valueOf is case-sensitive and throws IllegalArgumentException for an unknown
                // name, rejecting the whole preset.
                case "macePreference" -> { var v = macecoreConfig.MacePreference.valueOf(readString(value)); yield () -> config.macePreference = v; }
                case "autoTargetMode" -> { var v = macecoreConfig.AutoTargetMode.valueOf(readString(value)); yield () -> config.Extras.autoTargetMode = v; }
                // AUTO and RCLICK are refused at parse time. Applying any other mode also clears
                // pearlTensioning.
                case "pearlTighteningMode" -> { var v = macecoreConfig.PearlTighteningMode.valueOf(readString(value)); if (v == macecoreConfig.PearlTighteningMode.AUTO || v == macecoreConfig.PearlTighteningMode.RCLICK) throw new IllegalArgumentException("unsupported mode"); yield () -> { config.pearlTensioning = false; config.pearlTighteningMode = v; }; }
                // SHIELD_SLAM_ONLY yields null, which is counted as skipped and leaves aimAssist
                // unchanged.
                case "aimAssistMode" -> switch (readString(value)) { case "ON" -> () -> config.aimAssist = true; case "OFF" -> () -> config.aimAssist = false; case "SHIELD_SLAM_ONLY" -> null; default -> throw new IllegalArgumentException("unsupported mode"); };
                // Unknown keys abort the whole import rather than being ignored.
                default -> throw new IllegalArgumentException("unrecognized preset setting");
            };
            // This groups as update == null || (!includeSessionOnly && isSessionOnly(key)), so
            // session-only keys count as skipped unless the caller asks for them.
            if (update == null || !includeSessionOnly && isSessionOnly(key))
                skipped++;
            else
                updates.add(update);
        }
        updates.forEach(Runnable::run);
        // When every entry was skipped, nothing is saved and only the count is returned.
        if (!updates.isEmpty()) config.save();
        return skipped;
    }

    /**
     * Lists the keys that applyPreset skips unless includeSessionOnly is set.
     */
    private static boolean isSessionOnly(String settingKey) {
        return switch (settingKey) {
            case "emptySwapping", "elySwap", "shieldDraining",
                 "elytraBounce", "shieldDrainingRate" -> true;
            default -> false;
        };
    }

    /**
     * Strict: only a JSON boolean passes, so "true" as a string, 1, or JSON null throws.
     */
    private static boolean readBoolean(JsonElement value) {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) return value.getAsBoolean();
        throw new IllegalArgumentException();
    }

    private static String readString(JsonElement value) {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) return value.getAsString();
        throw new IllegalArgumentException();
    }

    /**
     * The range is checked before whole-number form, for example 3.0 gives 3 while 2.5 throws. Int
     * bounds make the cast exact.
     */
    private static int readInt(JsonElement value, int min, int max) {
        double decimal = readDouble(value, min, max);
        if (decimal != Math.rint(decimal)) throw new IllegalArgumentException("expected a whole number");
        return (int) decimal;
    }

    /**
     * Bounds are inclusive. Null, non-numbers and non-finite values are all rejected.
     */
    private static double readDouble(JsonElement value, double min, double max) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) throw new IllegalArgumentException();
        double result = value.getAsDouble();
        if (!Double.isFinite(result) || result < min || result > max) throw new IllegalArgumentException("out of range");
        return result;
    }

    private static double clampDouble(double value, double min, double max) {
        // A non-finite input returns min rather than the nearest bound, so positive infinity also
        // becomes min.
        return Double.isFinite(value) ? Math.clamp(value, min, max) : min;
    }
}
