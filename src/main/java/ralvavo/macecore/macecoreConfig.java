package ralvavo.macecore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

public class macecoreConfig {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static final Path configDir = FabricLoader.getInstance().getConfigDir().resolve("mace-utils");
    private static final Path configJsonPath = configDir.resolve("core_config.json");
    private static final Path configTomlPath = configDir.resolve("core_config.toml");
    // Matches a "key = value" line of the legacy TOML file, with an optional trailing comment
    private static final Pattern tomlLinePattern = Pattern.compile(
            "([A-Za-z][A-Za-z0-9_]*)\\s*=\\s*(\"[A-Za-z_0-9]+\"|true|false|[-+]?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?)\\s*(?:#.*)?");

    public double tickVariance = 5;
    public boolean axeSwapping = true;
    public pearlTypes pearlCatching = pearlTypes.safe;
    public boolean pearlTensioning = false;
    public PearlTighteningMode pearlTighteningMode = PearlTighteningMode.RCLICK_PLUS_PLUS;
    public volatile boolean macecoreTheme = false;
    public boolean swordSwapping = true;
    public boolean spearSwapping = true;
    public boolean emptySwapping = true;
    public boolean shieldSlamming = true;
    public boolean smartR = false;
    public boolean autoTriggerToggle = false;
    public boolean autoTriggerAimAssistIntegration = true;
    public boolean fallingTrigger = false;
    public boolean combatPlayers = true;
    public boolean combatMobs = true;
    public boolean aimPlayers = true;
    public boolean aimMobs = true;
    public boolean airPots = false;
    public boolean windRightClick = false;
    public boolean rocketBoost = false;
    public boolean jumpWindCharge = false;
    public boolean doublePop = false;
    public boolean spearAutoEngage = false;

    public int shieldSlamAttackMaxDelay = 0;
    public int returnSlotDelay = 0;
    public int shieldSlamDelay = 0;
    public int shieldReturnDelay = 4;
    public int spearMaceDelay = 0;
    public boolean shieldReturnSlot = false;
    public MacePreference macePreference = MacePreference.AUTO;
    public int pearlCatchDelay = 0;
    public int pearlCatchAngle = 0;
    public int pearlReturnAngle = 40;
    public boolean pearlRestoreAngle = false;
    public boolean pearlReturnPrevious = false;
    public boolean elySwap = true;
    public boolean aimAssist = false;
    public boolean playerTargetOnly = false;
    public double aimAssistLenience = 80;
    public float aimAssistSpeedMultiplier = 2;
    public double aimAssistRangeInBlocks = 10;
    public boolean soundEffects = true;
    public boolean legacyGlidingFov = true;
    public boolean alwaysShowShieldBar = false;
    public boolean shieldDraining = false;
    public static final int MAX_SHIELD_DRAIN_RATE = 144;
    public int shieldDrainingRate = 60;
    public boolean particleEffects = true;
    public boolean elytraPotting = false;
    public boolean chatLogs = false;
    public MySection Extras = new MySection();

    public static class MySection {
        public boolean elytraBounce = false;
        public boolean aimAssistFallOnly = true;
        public boolean swordSwapDensityOnly = false;
        public boolean horizontalAssist = true;
        public boolean mobAutoTarget = false;
        public AutoTargetMode autoTargetMode = AutoTargetMode.MOB;
        public int elySwapLength = 8;
        public AAViewpoint mode = AAViewpoint.HEAD;
        public EasingType easingType = EasingType.linear;

        public enum EasingType {
            linear,
            easeIn,
            easeOut,
            easeInOut,
            exponential
        }

        public enum AAViewpoint {
            HEAD,
            MIDSECTION,
            RANDOMIZED,
            FEET,
        }
    }

    public enum pearlTypes {
        ultra,
        safe,
        off
    }

    public enum MacePreference {
        AUTO,
        DENSITY,
        BREACH
    }

    public enum AutoTargetMode {
        MOB("Mob"),
        PLAYER("Player");

        public final String label;

        AutoTargetMode(String label) {
            this.label = label;
        }
    }

    public enum PearlTighteningMode {
        OFF("OFF"),
        STRICT_AUTO("Strict Auto"),
        AUTO_PREDICT("Auto Predict"),
        RCLICK_PLUS_PLUS("RClick++"),
        AUTO("Auto"),
        RCLICK("RClick");

        public final String label;

        PearlTighteningMode(String label) {
            this.label = label;
        }

        public boolean isRightClick() {
            return this == RCLICK_PLUS_PLUS;
        }

        public boolean isAutomatic() {
            return this == STRICT_AUTO || this == AUTO_PREDICT;
        }
    }

    public static macecoreConfig load() {
        try {
            if (Files.exists(configJsonPath)) {
                try (BufferedReader reader = Files.newBufferedReader(configJsonPath)) {
                    return sanitize(gson.fromJson(reader, macecoreConfig.class));
                }
            }
            if (Files.exists(configTomlPath)) {
                macecoreConfig config = sanitize(gson.fromJson(readTomlAsJson(), macecoreConfig.class));
                config.save();
                return config;
            }
        } catch (IOException | RuntimeException e) {
            MacecoreClient.LOGGER.warn("Could not read MaceCore settings", e);
        }
        return new macecoreConfig();
    }

    // Converts the legacy TOML file into a JSON tree; only the top level and [Extras] are kept
    private static JsonObject readTomlAsJson() throws IOException {
        JsonObject object = new JsonObject();
        JsonObject target = object;
        for (String line : Files.readAllLines(configTomlPath)) {
            String trimmed = line.strip();
            if (trimmed.equals("[Extras]")) {
                target = new JsonObject();
                object.add("Extras", target);
                continue;
            }
            if (trimmed.startsWith("[")) {
                target = null;
                continue;
            }
            if (target == null) {
                continue;
            }
            Matcher matcher = tomlLinePattern.matcher(trimmed);
            if (matcher.matches()) {
                target.add(matcher.group(1), JsonParser.parseString(matcher.group(2)));
            }
        }
        return object;
    }

    private static macecoreConfig sanitize(macecoreConfig config) {
        if (config == null) {
            return new macecoreConfig();
        }
        if (config.macePreference == null) {
            config.macePreference = MacePreference.AUTO;
        }
        if (config.pearlCatching == null) {
            config.pearlCatching = pearlTypes.safe;
        }
        if (config.Extras == null) {
            config.Extras = new MySection();
        }
        if (config.Extras.mode == null) {
            config.Extras.mode = MySection.AAViewpoint.HEAD;
        }
        if (config.Extras.easingType == null) {
            config.Extras.easingType = MySection.EasingType.linear;
        }
        config.Extras.elySwapLength = Math.clamp(config.Extras.elySwapLength, 5, 8);
        config.shieldDrainingRate = config.getShieldDrainingRate();
        return config;
    }

    public void save() {
        try {
            Files.createDirectories(configDir);
            try (BufferedWriter writer = Files.newBufferedWriter(configJsonPath)) {
                gson.toJson(this, writer);
            }
        } catch (IOException e) {
            MacecoreClient.LOGGER.warn("Could not save MaceCore settings", e);
        }
    }

    public PearlTighteningMode getPearlTighteningMode() {
        if (pearlTensioning) {
            return PearlTighteningMode.STRICT_AUTO;
        }
        if (pearlTighteningMode == null) {
            return PearlTighteningMode.RCLICK_PLUS_PLUS;
        }
        return switch (pearlTighteningMode) {
            case AUTO -> PearlTighteningMode.STRICT_AUTO;
            case RCLICK -> PearlTighteningMode.RCLICK_PLUS_PLUS;
            default -> pearlTighteningMode;
        };
    }

    public void cyclePearlTighteningMode() {
        pearlTighteningMode = switch (getPearlTighteningMode()) {
            case OFF -> PearlTighteningMode.STRICT_AUTO;
            case STRICT_AUTO, AUTO -> PearlTighteningMode.AUTO_PREDICT;
            case AUTO_PREDICT -> PearlTighteningMode.RCLICK_PLUS_PLUS;
            case RCLICK_PLUS_PLUS, RCLICK -> PearlTighteningMode.OFF;
        };
        pearlTensioning = false;
        save();
    }

    public int getShieldDrainingRate() {
        return Math.clamp(shieldDrainingRate, 1, MAX_SHIELD_DRAIN_RATE);
    }

    public AutoTargetMode getAutoTargetMode() {
        return Extras.autoTargetMode == null ? AutoTargetMode.MOB : Extras.autoTargetMode;
    }

    public void cycleAutoTargetMode() {
        Extras.autoTargetMode = getAutoTargetMode() == AutoTargetMode.MOB ? AutoTargetMode.PLAYER : AutoTargetMode.MOB;
        save();
    }
}
