// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.server.network;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;

/** Records every packet sent to the player, and prints one line each when {@link #echo} is set. */
public class ServerGamePacketListenerImpl {

    /** Where sent packets are printed; null prints nothing. */
    public static volatile PrintStream echo;

    /** connection */
    public final Connection f_9742_;
    private final ServerPlayer player;
    private final List<Object> received = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.player = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        record(packet);
    }

    /** What the player saw that is no packet of the mod's, such as a teleport. */
    public void note(String line) {
        record(line);
    }

    private void record(Object entry) {
        received.add(entry);
        PrintStream out = echo;
        if (out != null) out.println("[" + player.m_36316_().getName() + "] " + describe(entry));
    }

    /** Packets and notes in the order they were sent. */
    public List<Object> received() { return received; }

    /** One line: a chat message as its text, any other packet as its name and fields. */
    public static String describe(Object entry) {
        if (entry instanceof ClientboundSystemChatPacket chat) return "chat: " + chat.content();
        if (!(entry instanceof Packet<?>)) return String.valueOf(entry);
        StringJoiner fields = new StringJoiner(", ", entry.getClass().getSimpleName() + "{", "}");
        for (Field field : entry.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                Object value = field.get(entry);
                fields.add(field.getName() + "=" + (value instanceof int[] ints ? Arrays.toString(ints) : value));
            } catch (ReflectiveOperationException e) {
                fields.add(field.getName() + "=?");
            }
        }
        return fields.toString();
    }
}
