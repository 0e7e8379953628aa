// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.fml.config;

public final class ModConfig {

    private ModConfig() {}

    public enum Type { COMMON, CLIENT, SERVER }
}
