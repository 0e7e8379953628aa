// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

public abstract class Display extends Entity {

    private static final EntityDataAccessor<Vector3f> DATA_SCALE_ID = new EntityDataAccessor<>(12);
    private static final EntityDataAccessor<Float> DATA_VIEW_RANGE_ID = new EntityDataAccessor<>(16);

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        f_19804_.define(DATA_SCALE_ID, new Vector3f(1, 1, 1));
        f_19804_.define(DATA_VIEW_RANGE_ID, 1.0f);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Of the transformation this stub reads only the scale, and otherwise only view_range,
        // while the real display also reads rotations, translation, billboard, brightness and
        // more.
        if (tag.get("transformation") instanceof CompoundTag transformation
                && transformation.get("scale") instanceof ListTag scale) {
            f_19804_.m_135381_(DATA_SCALE_ID, new Vector3f(scale.getFloat(0), scale.getFloat(1), scale.getFloat(2)));
        }
        if (tag.contains("view_range")) f_19804_.m_135381_(DATA_VIEW_RANGE_ID, tag.getFloat("view_range"));
    }

    /** A floating text. */
    public static class TextDisplay extends Display {

        private static final EntityDataAccessor<Component> DATA_TEXT_ID = new EntityDataAccessor<>(22);
        private static final EntityDataAccessor<Integer> DATA_BACKGROUND_COLOR_ID = new EntityDataAccessor<>(24);
        private static final EntityDataAccessor<Byte> DATA_TEXT_OPACITY_ID = new EntityDataAccessor<>(25);
        /** Style flags: 0x01 shadow, 0x02 see-through. */
        private static final EntityDataAccessor<Byte> DATA_STYLE_FLAGS_ID = new EntityDataAccessor<>(26);

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
            f_19804_.define(DATA_TEXT_ID, Component.m_237119_());
            f_19804_.define(DATA_BACKGROUND_COLOR_ID, 0x40000000);
            f_19804_.define(DATA_TEXT_OPACITY_ID, (byte) -1);
            f_19804_.define(DATA_STYLE_FLAGS_ID, (byte) 0);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            // The real text display also reads line width, alignment and the default background
            // flag, which this stub ignores.
            if (tag.contains("text")) f_19804_.m_135381_(DATA_TEXT_ID, Component.Serializer.fromJson(tag.getString("text")));
            if (tag.contains("background")) f_19804_.m_135381_(DATA_BACKGROUND_COLOR_ID, tag.getInt("background"));
            if (tag.contains("text_opacity")) f_19804_.m_135381_(DATA_TEXT_OPACITY_ID, tag.getByte("text_opacity"));
            int flags = (tag.getBoolean("shadow") ? 0x01 : 0) | (tag.getBoolean("see_through") ? 0x02 : 0);
            f_19804_.m_135381_(DATA_STYLE_FLAGS_ID, (byte) flags);
        }
    }
}
