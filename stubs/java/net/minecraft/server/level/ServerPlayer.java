// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A connected player: every packet and message it receives is recorded by its connection. */
public class ServerPlayer extends Player {

    /** connection */
    public final ServerGamePacketListenerImpl f_8906_;
    /** server */
    public final MinecraftServer f_8924_;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, BlockPos.f_121853_, 0f, profile);
        this.f_8924_ = server;
        this.permissionLevel = permissionLevel;
        this.f_8906_ = new ServerGamePacketListenerImpl(new Connection(), this);
    }

    /** sendSystemMessage */
    @Override
    public void m_213846_(Component message) {
        f_8906_.m_9829_(new ClientboundSystemChatPacket(message, false));
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** teleportTo: a change of level posts PlayerChangedDimensionEvent. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        setLevel(level);
        m_7678_(x, y, z, yaw, pitch);
        f_8906_.note(String.format(Locale.ROOT, "position %s %.2f %.2f %.2f", level, x, y, z));
        if (from != level) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        }
    }

    /** drop: printed like the items received. */
    @Override
    public void m_36176_(ItemStack stack, boolean traceItem) {
        super.m_36176_(stack, traceItem);
        f_8906_.note("inventory dropped " + stack);
    }

    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    @Override protected int getPermissionLevel() { return permissionLevel; }

    @Override public boolean m_5833_() { return false; }

    @Override public boolean m_7500_() { return false; }
}
