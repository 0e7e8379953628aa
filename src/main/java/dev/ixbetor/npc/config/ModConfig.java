/*
 * Builds the mod's Forge common config spec once, during class initialization. The builder runs
 * the Common constructor, which defines every value under five TOML sections, and returns both the
 * populated Common tree and the finished spec. IxbetorNPC registers SPEC, and the rest of the code
 * reads settings through the static accessors. Those accessors look up the current value through
 * COMMON on every call rather than keeping a copy, and ranged values carry bounds that the spec
 * checks.
 */
package dev.ixbetor.npc.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Common configuration, registered as {@code yurussnpc-common.toml}.
 */
public final class ModConfig {

    /**
     * SPEC and COMMON are assigned once, in the static block below. SPEC is what IxbetorNPC
     * registers for the common config file.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * Private, so the individual spec values can be reached only through the accessors below.
     */
    private static final Common COMMON;

    static {
        // configure() constructs Common with the builder and then builds the spec from what that
        // constructor defined. Every define call must therefore happen inside Common's constructor
        // to end up in SPEC.
        Pair<Common, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = pair.getLeft();
        SPEC = pair.getRight();
    }

    private ModConfig() {}

    /** The common config tree. */
    public static final class Common {

        // ---- Web panel ----
        public final ForgeConfigSpec.BooleanValue webEnabled;
        public final ForgeConfigSpec.ConfigValue<String> webHost;
        public final ForgeConfigSpec.IntValue webPort;
        public final ForgeConfigSpec.ConfigValue<String> webPassword;
        public final ForgeConfigSpec.BooleanValue webAllowRemote;
        public final ForgeConfigSpec.IntValue webSessionHours;

        // ---- Skins ----
        public final ForgeConfigSpec.BooleanValue skinCacheEnabled;
        public final ForgeConfigSpec.IntValue skinCacheHours;
        public final ForgeConfigSpec.IntValue skinRequestTimeoutMs;
        public final ForgeConfigSpec.BooleanValue skinAllowOnlineLookup;

        // ---- NPC defaults ----
        public final ForgeConfigSpec.DoubleValue defaultInteractionRadius;
        /**
         * Durations are in milliseconds while the cooldown is in seconds, as their names state, so
         * callers must convert accordingly.
         */
        public final ForgeConfigSpec.IntValue defaultMessageDurationMs;
        public final ForgeConfigSpec.IntValue defaultMessageCooldownSeconds;
        public final ForgeConfigSpec.DoubleValue defaultNameplateHeight;
        public final ForgeConfigSpec.DoubleValue defaultNameplateViewRange;

        // ---- Performance ----
        public final ForgeConfigSpec.IntValue proximityCheckInterval;
        public final ForgeConfigSpec.IntValue visibilityDistance;
        public final ForgeConfigSpec.IntValue maxNpcsPerWorld;

        // ---- Misc ----
        public final ForgeConfigSpec.BooleanValue debug;
        public final ForgeConfigSpec.IntValue commandPermissionLevel;

        /**
         * Each push opens a TOML table and the matching pop closes it, so port is stored as
         * web.port and debug as general.debug. A missing pop would nest the next section inside
         * the previous one.
         */
        private Common(ForgeConfigSpec.Builder b) {
            b.comment("Embedded localhost web panel.").push("web");
            webEnabled = b.comment("Enable the built-in admin web panel.")
                    .define("enabled", true);
            webHost = b.comment("Bind address. Keep 127.0.0.1 unless you know what you are doing.")
                    .define("host", "127.0.0.1");
            webPort = b.comment("TCP port for the web panel.")
                    .defineInRange("port", 8080, 1, 65535);
            webPassword = b.comment("Login password for the web panel.",
                            "Leave empty to have a random one-time password generated and printed to the server log on every start.")
                    .define("password", "");
            webAllowRemote = b.comment("Safety switch. The panel refuses to bind to a non-loopback address unless this is true.")
                    .define("allowRemote", false);
            // Bounded to 1 through 720 hours, which is up to 30 days (720 / 24).
            webSessionHours = b.comment("How long a web login session stays valid, in hours.")
                    .defineInRange("sessionHours", 12, 1, 720);
            b.pop();

            b.comment("Player skin resolution and caching.").push("skin");
            skinCacheEnabled = b.comment("Cache resolved skins on disk (config/yurussnpc/skins/).")
                    .define("cacheEnabled", true);
            // The upper bound of 8760 hours equals 365 days.
            skinCacheHours = b.comment("How long a cached skin is considered fresh, in hours.")
                    .defineInRange("cacheHours", 24, 1, 8760);
            // The allowed range is 0.5 to 60 seconds per request.
            skinRequestTimeoutMs = b.comment("Timeout for a single Mojang API request, in milliseconds.")
                    .defineInRange("requestTimeoutMs", 5000, 500, 60000);
            skinAllowOnlineLookup = b.comment("Allow contacting the Mojang session servers. Turn off for fully offline servers;",
                            "cached skins keep working.")
                    .define("allowOnlineLookup", true);
            b.pop();

            b.comment("Defaults applied to newly created NPCs.").push("defaults");
            // The D suffixes make these double ranges, which yield DoubleValue entries.
            defaultInteractionRadius = b.comment("Proximity trigger radius, in blocks.")
                    .defineInRange("interactionRadius", 4.0D, 0.5D, 64.0D);
            defaultMessageDurationMs = b.comment("How long a speech bubble stays visible, in milliseconds.")
                    .defineInRange("messageDurationMs", 3000, 250, 120000);
            // The upper bound of 86400 seconds is one day, and 0 is accepted.
            defaultMessageCooldownSeconds = b.comment("Per-player cooldown between repeats of the same message.")
                    .defineInRange("messageCooldownSeconds", 10, 0, 86400);
            // This is the only range in the whole spec that admits negative values, from -8 to 16
            // blocks.
            defaultNameplateHeight = b.comment("Vertical offset of the nameplate above the NPC's feet, in blocks.")
                    .defineInRange("nameplateHeight", 2.15D, -8.0D, 16.0D);
            defaultNameplateViewRange = b.comment("Nameplate view range multiplier passed to the display entity.")
                    .defineInRange("nameplateViewRange", 1.0D, 0.05D, 8.0D);
            b.pop();

            b.comment("Server performance tuning.").push("performance");
            // At the default of 10 ticks and the vanilla rate of 20 ticks per second, the check
            // runs twice a second. The upper bound of 200 ticks is 10 seconds.
            proximityCheckInterval = b.comment("How often (in ticks) proximity and visibility are recalculated.",
                            "NPCs are never ticked like vanilla mobs; this is the only periodic work per NPC.")
                    .defineInRange("proximityCheckInterval", 10, 1, 200);
            visibilityDistance = b.comment("Maximum distance (blocks) at which an NPC is streamed to a player.")
                    .defineInRange("visibilityDistance", 64, 16, 256);
            maxNpcsPerWorld = b.comment("Hard cap on NPCs per dimension. 0 disables the limit.")
                    .defineInRange("maxNpcsPerWorld", 0, 0, 100000);
            b.pop();

            b.comment("Miscellaneous.").push("general");
            debug = b.comment("Verbose logging.").define("debug", false);
            // The range is 0 to 4 with a default of 2. Permissions reads it through
            // commandPermissionLevel() both in its node defaults and in its fallback check.
            commandPermissionLevel = b.comment("Vanilla permission level required for /npc administration commands (0-4).")
                    .defineInRange("commandPermissionLevel", 2, 0, 4);
            b.pop();
        }
    }

    // ---- Accessors ----

    public static boolean webEnabled() { return COMMON.webEnabled.get(); }
    /**
     * Each accessor calls get() on the spec value at call time, so the next caller sees an edit to
     * the loaded config. The boxed Integer, Double and Boolean results are unboxed to primitives.
     */
    public static String webHost() { return COMMON.webHost.get(); }
    public static int webPort() { return COMMON.webPort.get(); }
    public static String webPassword() { return COMMON.webPassword.get(); }
    public static boolean webAllowRemote() { return COMMON.webAllowRemote.get(); }
    public static int webSessionHours() { return COMMON.webSessionHours.get(); }

    public static boolean skinCacheEnabled() { return COMMON.skinCacheEnabled.get(); }
    public static int skinCacheHours() { return COMMON.skinCacheHours.get(); }
    public static int skinRequestTimeoutMs() { return COMMON.skinRequestTimeoutMs.get(); }
    public static boolean skinAllowOnlineLookup() { return COMMON.skinAllowOnlineLookup.get(); }

    public static double defaultInteractionRadius() { return COMMON.defaultInteractionRadius.get(); }
    public static int defaultMessageDurationMs() { return COMMON.defaultMessageDurationMs.get(); }
    public static int defaultMessageCooldownSeconds() { return COMMON.defaultMessageCooldownSeconds.get(); }
    public static double defaultNameplateHeight() { return COMMON.defaultNameplateHeight.get(); }
    public static double defaultNameplateViewRange() { return COMMON.defaultNameplateViewRange.get(); }

    /**
     * proximityCheckInterval is in ticks, visibilityDistance is in blocks, and maxNpcsPerWorld
     * counts NPCs per dimension.
     */
    public static int proximityCheckInterval() { return COMMON.proximityCheckInterval.get(); }
    public static int visibilityDistance() { return COMMON.visibilityDistance.get(); }
    public static int maxNpcsPerWorld() { return COMMON.maxNpcsPerWorld.get(); }

    public static boolean debug() { return COMMON.debug.get(); }
    /**
     * Read on every permission node resolution and on every fallback in Permissions.has().
     */
    public static int commandPermissionLevel() { return COMMON.commandPermissionLevel.get(); }
}
