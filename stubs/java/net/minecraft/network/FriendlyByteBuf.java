// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network;

import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.UUID;

/** Minecraft's wire format over a Netty buffer: var-ints, UUIDs, strings, enum sets and profile properties. */
public class FriendlyByteBuf {

    /**
     * The real class extends ByteBuf and delegates to it; this stub only wraps the buffer, so only
     * the methods below exist.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeEnumSet: one bit per constant, in a fixed number of bytes. */
    public <E extends Enum<E>> void m_245616_(EnumSet<E> set, Class<E> type) {
        E[] constants = type.getEnumConstants();
        byte[] bits = new byte[(constants.length + 7) / 8];
        for (E e : set) bits[e.ordinal() / 8] |= (byte) (1 << (e.ordinal() % 8));
        source.writeBytes(bits);
    }

    public <E extends Enum<E>> EnumSet<E> readEnumSet(Class<E> type) {
        E[] constants = type.getEnumConstants();
        byte[] bits = new byte[(constants.length + 7) / 8];
        source.readBytes(bits);
        EnumSet<E> set = EnumSet.noneOf(type);
        for (E e : constants) if ((bits[e.ordinal() / 8] & (1 << (e.ordinal() % 8))) != 0) set.add(e);
        return set;
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    /** writeUtf */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            // The real writeUtf throws Netty's EncoderException here and also rejects UTF-8
            // encodings longer than three bytes per allowed character; this stub does neither.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        // Unlike the real readUtf, which caps the length at 32767 characters and throws
        // DecoderException beyond it, any length prefix is accepted here.
        byte[] bytes = new byte[m_130242_()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** writeGameProfileProperties */
    public void m_246636_(PropertyMap properties) {
        m_130130_(properties.size());
        for (Property property : properties.values()) {
            m_130072_(property.getName(), 64);
            m_130072_(property.getValue(), 32767);
            source.writeBoolean(property.hasSignature());
            if (property.hasSignature()) m_130072_(property.getSignature(), 1024);
        }
    }

    public PropertyMap readGameProfileProperties() {
        PropertyMap properties = new PropertyMap();
        for (int i = m_130242_(); i > 0; i--) {
            String name = readUtf();
            String value = readUtf();
            properties.put(name, new Property(name, value, source.readBoolean() ? readUtf() : null));
        }
        return properties;
    }

    /** writeVarIntArray */
    public FriendlyByteBuf m_130089_(int[] values) {
        m_130130_(values.length);
        for (int value : values) m_130130_(value);
        return this;
    }

    public int[] readVarIntArray() {
        int[] values = new int[m_130242_()];
        for (int i = 0; i < values.length; i++) values[i] = m_130242_();
        return values;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() { return source.readFloat(); }

    public boolean release() { return source.release(); }
}
