// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.server.permission.nodes;

/** Extra context handed to a permission lookup; the stand-in host passes none. */
public record PermissionDynamicContext<T>(String key, T value) {
}
