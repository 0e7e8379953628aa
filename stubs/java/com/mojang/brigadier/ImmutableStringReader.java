// Stand-in replacement for Mojang's Brigadier (not available here): only the members ixbetorNPC and its stand-in host call.
package com.mojang.brigadier;

/** Read-only view of a {@link StringReader}. */
public interface ImmutableStringReader {
    String getString();
    int getTotalLength();
    int getCursor();
    String getRead();
    String getRemaining();
    boolean canRead(int length);
    boolean canRead();
    char peek();
    char peek(int offset);
}
