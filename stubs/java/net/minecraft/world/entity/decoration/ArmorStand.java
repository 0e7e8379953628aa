// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ArmorStand extends Entity {

    /** Stand flags: 0x08 no base plate, 0x10 marker. */
    private static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = new EntityDataAccessor<>(15);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
        f_19804_.define(DATA_CLIENT_FLAGS, (byte) 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        m_6842_(tag.getBoolean("Invisible"));
        int flags = (tag.getBoolean("NoBasePlate") ? 0x08 : 0) | (tag.getBoolean("Marker") ? 0x10 : 0);
        f_19804_.m_135381_(DATA_CLIENT_FLAGS, (byte) flags);
    }
}
