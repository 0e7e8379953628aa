// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public enum Phase { START, END }

    /** Posted twice every server tick: START before the levels tick, END after. */
    public static class ServerTickEvent extends TickEvent {

        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        public MinecraftServer getServer() { return server; }
    }
}
