// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.level.Level;

public class Mob extends Entity {

    /** Mob flags: 0x01 no AI. */
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = new EntityDataAccessor<>(15);
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_19804_.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        byte flags = f_19804_.get(DATA_MOB_FLAGS_ID);
        f_19804_.m_135381_(DATA_MOB_FLAGS_ID, (byte) (noAi ? flags | 1 : flags & ~1));
    }

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }
}
