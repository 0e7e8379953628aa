// Stand-in replacement for Mojang's Brigadier (not available here): only the members ixbetorNPC and its stand-in host call.
package com.mojang.brigadier;

/** A message that is a plain string. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) { this.string = string; }
    @Override public String getString() { return string; }
    @Override public String toString() { return string; }
}
