// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.phys;

/** A rotation pair: x is the pitch, y the yaw. */
public record Vec2(float x, float y) {
}
