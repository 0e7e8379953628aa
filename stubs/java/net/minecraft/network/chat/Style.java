// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable text style: colour, the five formats and click/hover events. */
public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                    boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(null, false, false, false, false, false, null, null);

    /** applyFormat: a colour sets the colour, a format sets its flag, RESET clears everything. */
    public Style m_131140_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        return new Style(f.m_126664_() ? f : color, bold || f == ChatFormatting.BOLD, italic || f == ChatFormatting.ITALIC,
                underlined || f == ChatFormatting.UNDERLINE, strikethrough || f == ChatFormatting.STRIKETHROUGH,
                obfuscated || f == ChatFormatting.OBFUSCATED, clickEvent, hoverEvent);
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent);
    }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event);
    }

    /** withUnderlined */
    public Style m_131162_(Boolean value) {
        return new Style(color, bold, italic, Boolean.TRUE.equals(value), strikethrough, obfuscated, clickEvent, hoverEvent);
    }
}
