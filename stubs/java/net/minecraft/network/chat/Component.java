// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.ChatFormatting;

/** A chat text: its own literal text and style, followed by its siblings. */
public interface Component {

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(""); }

    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** copy: same text, style and siblings in a new component. */
    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text()).m_130938_(style -> getStyle());
        getSiblings().forEach(copy::m_7220_);
        return copy;
    }

    /** Plain text without formatting. */
    default String getString() {
        StringBuilder out = new StringBuilder(text());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    /** JSON text form, as in packets and NBT. */
    final class Serializer {

        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component component) {
            return toTree(component).toString();
        }

        public static MutableComponent fromJson(String json) {
            return fromTree(JsonParser.parseString(json));
        }

        private static JsonObject toTree(Component component) {
            JsonObject object = new JsonObject();
            object.addProperty("text", component.text());
            Style s = component.getStyle();
            // Only text, colour, set formats and siblings are written; the real serializer also
            // writes click and hover events, so those are lost on a round trip here.
            if (s.color() != null) object.addProperty("color", s.color().m_126666_());
            if (s.bold()) object.addProperty("bold", true);
            if (s.italic()) object.addProperty("italic", true);
            if (s.underlined()) object.addProperty("underlined", true);
            if (s.strikethrough()) object.addProperty("strikethrough", true);
            if (s.obfuscated()) object.addProperty("obfuscated", true);
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(toTree(sibling)));
                object.add("extra", extra);
            }
            return object;
        }

        private static MutableComponent fromTree(JsonElement element) {
            // A JSON array, which the real parser joins into one component, fails here unless it
            // holds one element.
            if (!element.isJsonObject()) return Component.m_237113_(element.getAsString());
            JsonObject object = element.getAsJsonObject();
            MutableComponent out = Component.m_237113_(object.has("text") ? object.get("text").getAsString() : "");
            if (object.has("color")) out.m_130940_(ChatFormatting.m_126657_(object.get("color").getAsString()));
            for (ChatFormatting f : List.of(ChatFormatting.BOLD, ChatFormatting.ITALIC, ChatFormatting.UNDERLINE,
                    ChatFormatting.STRIKETHROUGH, ChatFormatting.OBFUSCATED)) {
                String key = f == ChatFormatting.UNDERLINE ? "underlined" : f.m_126666_();
                if (object.has(key) && object.get(key).getAsBoolean()) out.m_130940_(f);
            }
            if (object.has("extra")) object.getAsJsonArray("extra").forEach(e -> out.m_7220_(fromTree(e)));
            return out;
        }
    }
}
