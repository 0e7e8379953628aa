// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
}
