package dev.ixbetor.npc.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Server-side player shell used only to generate tracked state (spawn packet,
 * metadata, team/pose fields). It never counts as spectator or creative and
 * does nothing when ticked.
 */
public final class NpcPlayerEntity extends Player {

    public NpcPlayerEntity(Level level, GameProfile profile) {
        // The entity starts at the constant block position with rotation 0; place() sets the real
        // location.
        super(level, BlockPos.f_121853_, 0f, profile);
    }

    /** Sets the "displayed skin parts" metadata bitmask. */
    public void setSkinLayers(int mask) {
        // Only the low seven bits are kept, e.g. 0xFF is stored as 0x7F.
        this.f_19804_.m_135381_(f_36089_, (byte) (mask & 0x7F));
    }

    @Override public boolean m_5833_() { return false; } // isSpectator()
    @Override public boolean m_7500_() { return false; } // isCreative()
    @Override public void m_8119_() { }                  // tick()
}
