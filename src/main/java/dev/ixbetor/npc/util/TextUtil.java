package dev.ixbetor.npc.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Turns user text with legacy colour codes ({@code &a}, {@code §l}, ...) into chat components.
 */
public final class TextUtil {

    private static final char SECTION = '\u00A7';
    /** Exactly the codes parse() honours: 0-9 and a-f colours, k-o formats, r reset. */
    private static final Pattern CODE = Pattern.compile("(?i)[&\u00A7][0-9a-fk-or]");
    /** A real line break, or the two characters backslash and n as typed in a command. */
    private static final Pattern LINE_BREAK = Pattern.compile("\\r?\\n|\\\\n");

    private TextUtil() { }

    /**
     * Parses {@code &} and {@code §} codes. A colour code clears active formats, as in vanilla; an
     * {@code &} not followed by a known code stays literal ("Tom & Jerry"). Null gives an empty
     * component.
     */
    public static MutableComponent parse(String text) {
        MutableComponent root = Component.m_237119_();
        if (text == null || text.isEmpty()) {
            return root;
        }
        StringBuilder segment = new StringBuilder();
        ChatFormatting color = null;
        Set<ChatFormatting> formats = new LinkedHashSet<>();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            ChatFormatting code = null;
            if ((c == '&' || c == SECTION) && i + 1 < text.length()) {
                code = ChatFormatting.m_126745_(Character.toLowerCase(text.charAt(i + 1)));
            }
            if (code == null) {
                segment.append(c);
                continue;
            }
            // Text so far keeps the style it was written in; the code applies from here on.
            append(root, segment, color, formats);
            if (code == ChatFormatting.RESET) {
                color = null;
                formats.clear();
            } else if (code.m_126664_()) {
                color = code;
                formats.clear();
            } else {
                formats.add(code);
            }
            i++;
        }
        append(root, segment, color, formats);
        return root;
    }

    /**
     * One component per line; each line is parsed on its own, so codes do not carry over. Blank
     * lines are kept. Null gives a single empty line.
     */
    public static List<MutableComponent> parseLines(String text) {
        List<MutableComponent> lines = new ArrayList<>();
        for (String line : LINE_BREAK.split(text == null ? "" : text, -1)) {
            lines.add(parse(line));
        }
        return lines;
    }

    /** The text without colour and format codes. Null gives "". */
    public static String strip(String text) {
        return text == null ? "" : CODE.matcher(text).replaceAll("");
    }

    private static void append(MutableComponent root, StringBuilder segment, ChatFormatting color, Set<ChatFormatting> formats) {
        if (segment.length() == 0) {
            return;
        }
        MutableComponent part = Component.m_237113_(segment.toString());
        if (color != null) {
            part = part.m_130940_(color);
        }
        for (ChatFormatting format : formats) {
            part = part.m_130940_(format);
        }
        root.m_7220_(part);
        segment.setLength(0);
    }
}
