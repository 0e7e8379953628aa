// Stand-in replacement for Mojang's Brigadier (not available here): only the members ixbetorNPC and its stand-in host call.
package com.mojang.brigadier;

/** Text of an error. */
public interface Message {
    String getString();
}
