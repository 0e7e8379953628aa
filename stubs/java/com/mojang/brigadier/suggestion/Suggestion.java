// Stand-in replacement for Mojang's Brigadier (not available here): only the members ixbetorNPC and its stand-in host call.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** One completion: the text that replaces the given span of the input. */
public record Suggestion(StringRange getRange, String getText) {
    /** This suggestion widened to cover {@code range}, keeping the input outside its own span. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(getRange)) {
            return this;
        }
        return new Suggestion(range, command.substring(range.getStart(), getRange.getStart()) + getText
            + command.substring(getRange.getEnd(), range.getEnd()));
    }
}
