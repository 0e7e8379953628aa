// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** putByte */
    public void m_128344_(String key, byte value) { tags.put(key, new ValueTag(value)); }

    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, new ValueTag(value)); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, new ValueTag(value)); }

    /** put */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }

    /** putBoolean: stored as a byte, as in NBT. */
    public void m_128379_(String key, boolean value) { tags.put(key, new ValueTag((byte) (value ? 1 : 0))); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new ValueTag(value)); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public Tag get(String key) { return tags.get(key); }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public byte getByte(String key) { return number(key).byteValue(); }

    public int getInt(String key) { return number(key).intValue(); }

    public float getFloat(String key) { return number(key).floatValue(); }

    public String getString(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof String s ? s : "";
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof Number n ? n : 0;
    }

    /**
     * The real CompoundTag prints SNBT such as {a:1b}; this stub prints the map's Java form,
     * {a=1}, without type suffixes.
     */
    @Override public String toString() { return tags.toString(); }
}
