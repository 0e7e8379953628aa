// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {

    /** The displayed skin parts bitmask. */
    protected static final EntityDataAccessor<Byte> f_36089_ = new EntityDataAccessor<>(17);

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final List<ItemStack> dropped = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yaw, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        m_20084_(profile.getId());
        m_7678_(pos.x(), pos.y(), pos.z(), yaw, 0);
        f_19804_.define(f_36089_, (byte) 0);
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** drop: the stand-in keeps dropped stacks in a list. */
    public void m_36176_(ItemStack stack, boolean traceItem) { dropped.add(stack); }

    public List<ItemStack> dropped() { return dropped; }

    /** isSpectator */
    public abstract boolean m_5833_();

    /** isCreative */
    public abstract boolean m_7500_();

    @Override public String getName() { return profile.getName(); }
}
