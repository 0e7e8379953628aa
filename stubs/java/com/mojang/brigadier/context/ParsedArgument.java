// Stand-in replacement for Mojang's Brigadier (not available here): only the members ixbetorNPC and its stand-in host call.
package com.mojang.brigadier.context;

/** The value an argument node parsed and the span it came from. */
public record ParsedArgument<S, T>(StringRange getRange, T getResult) {
    public ParsedArgument(int start, int end, T result) {
        this(StringRange.between(start, end), result);
    }
}
