// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft;

import java.util.Locale;

/** Colour and format codes, as typed after '§'. */
public enum ChatFormatting {
    BLACK('0', false), DARK_BLUE('1', false), DARK_GREEN('2', false), DARK_AQUA('3', false),
    DARK_RED('4', false), DARK_PURPLE('5', false), GOLD('6', false), GRAY('7', false),
    DARK_GRAY('8', false), BLUE('9', false), GREEN('a', false), AQUA('b', false),
    RED('c', false), LIGHT_PURPLE('d', false), YELLOW('e', false), WHITE('f', false),
    OBFUSCATED('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true),
    ITALIC('o', true), RESET('r', false);

    private final char code;
    private final boolean format;

    ChatFormatting(char code, boolean format) {
        this.code = code;
        this.format = format;
    }

    /** getByName: ignores case and anything but letters, so "dark_red" and "DarkRed" match. */
    public static ChatFormatting m_126657_(String name) {
        if (name == null) return null;
        String clean = clean(name);
        for (ChatFormatting f : values()) if (clean(f.name()).equals(clean)) return f;
        return null;
    }

    /** getByCode. */
    public static ChatFormatting m_126745_(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatFormatting f : values()) if (f.code == lower) return f;
        return null;
    }

    /** isColor. */
    public boolean m_126664_() { return !format && this != RESET; }

    /** getName. */
    public String m_126666_() { return name().toLowerCase(Locale.ROOT); }

    private static String clean(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }
}
