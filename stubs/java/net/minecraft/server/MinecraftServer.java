// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The server: three levels, the player list, the command tree, and a tick that posts Forge's tick events. */
public class MinecraftServer implements CommandSource {

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer() {
        for (String dimension : new String[] {"overworld", "the_nether", "the_end"}) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getLevel: null when no such level. */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    /** getPlayerCount */
    public int m_7416_() { return playerList.m_11314_().size(); }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    public ServerLevel overworld() { return levels.values().iterator().next(); }

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One tick: queued tasks, then ServerTickEvent START and END around the levels' (empty) tick. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** The console: no entity, permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, new Vec3(0, 0, 0), new Vec2(0, 0), overworld(), 4, "Server",
                Component.m_237113_("Server"), this, null);
    }

    @Override
    public void m_213846_(Component message) {
        System.out.println("[console] " + message);
    }
}
