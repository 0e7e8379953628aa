// Stand-in start (the real Minecraft server with Forge can't be had here): does the host's part for ixbetorNPC
// and takes console lines that stand for players.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;

import dev.ixbetor.npc.IxbetorNPC;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.permission.PermissionAPI;

/**
 * {@code mvn compile exec:java} (game directory {@code run/}, or the first argument). Console lines:
 * {@code /<command>} as the current player, {@code as <player> /<command>}, {@code console /<command>},
 * {@code join <name> [permission level]}, {@code leave <name>}, {@code tp <name> <x> <y> <z> [dimension]},
 * {@code respawn <name>}, {@code click|attack <name> <entityId>}, {@code suggest <name> /<partial>}, {@code stop}.
 */
public final class StandInServer {

    private static final String USAGE = "Console: /<command> | as <player> /<command> | console /<command>"
            + " | join <name> [level] | leave <name> | tp <name> <x> <y> <z> [dimension] | respawn <name>"
            + " | click <name> <entityId> | attack <name> <entityId> | suggest <name> /<partial> | stop";

    private static ServerPlayer current;

    private StandInServer() {}

    /** What Forge does for the mod on a dedicated server: config folder, construction, then the start events. */
    public static MinecraftServer boot(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        new IxbetorNPC();
        MinecraftServer server = new MinecraftServer();
        PermissionAPI.initializePermissionAPI();
        // Only RegisterCommandsEvent and ServerStartedEvent are posted, so handlers of
        // ServerAboutToStartEvent or ServerStartingEvent, which a Forge dedicated server also
        // posts while starting, never run in this stub.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public static void stop(MinecraftServer server) {
        // Only ServerStoppingEvent is posted; a Forge server also posts ServerStoppedEvent once
        // shut down, so handlers of that event never run here.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Ticks the server 20 times a second on its own thread until interrupted. */
    public static Thread startTicking(MinecraftServer server) {
        Thread thread = new Thread(() -> {
            long next = System.nanoTime();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // An exception thrown by a tick is printed and the loop goes on, unlike
                    // vanilla, where an uncaught tick exception ends the server with a crash
                    // report.
                    server.tickServer();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                next += 50_000_000L;
                // A late tick makes this wait negative, so parkNanos returns at once and ticks run
                // back to back until caught up, whereas vanilla warns and skips the backlog once
                // it falls more than two seconds behind.
                LockSupport.parkNanos(next - System.nanoTime());
            }
        }, "Server thread");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** A player as a client joining would be, standing at the overworld's spawn. */
    public static ServerPlayer join(MinecraftServer server, String name, int permissionLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name), permissionLevel);
        // Every joining player starts at these fixed overworld coordinates, unlike vanilla, which
        // puts a new player near the world spawn and a returning one at the position saved in
        // their player data.
        player.m_7678_(0.5, 64, 0.5, 0, 0);
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    /** A right click (interact at, then interact) or a left click, as the client sends it. */
    public static void click(ServerPlayer player, int entityId, boolean attack) {
        if (attack) {
            player.f_8906_.f_9742_.receive(ServerboundInteractPacket.createAttackPacket(entityId, false));
        } else {
            player.f_8906_.f_9742_.receive(ServerboundInteractPacket.createInteractionPacket(entityId, false,
                    InteractionHand.MAIN_HAND, new Vec3(0, 1, 0)));
            player.f_8906_.f_9742_.receive(ServerboundInteractPacket.createInteractionPacket(entityId, false,
                    InteractionHand.MAIN_HAND));
        }
    }

    public static CompletableFuture<List<String>> suggest(MinecraftServer server, CommandSourceStack source,
                                                        String partial) {
        String line = partial.startsWith("/") ? partial.substring(1) : partial;
        ParseResults<CommandSourceStack> parse = server.m_129892_().getDispatcher().parse(line, source);
        return server.m_129892_().getDispatcher().getCompletionSuggestions(parse)
                .thenApply(s -> s.getList().stream().map(Suggestion::getText).toList());
    }

    public static void main(String[] args) throws Exception {
        MojangStandIn mojang = MojangStandIn.start(Path.of("stubs/mojang-profiles.txt"));
        System.setProperty("yurussnpc.mojang.api", mojang.baseUrl());
        System.setProperty("yurussnpc.mojang.session", mojang.baseUrl());
        // Straight to the terminal, flushed at every line, whatever the launcher did with System.out.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        ServerGamePacketListenerImpl.echo = System.out;
        MinecraftServer server = boot(Path.of(args.length > 0 ? args[0] : "run"));
        Thread ticker = startTicking(server);
        System.out.println(USAGE);

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            // Only leading blanks go: a trailing space matters to "suggest".
            String input = line.stripLeading();
            if (input.startsWith("click ") || input.startsWith("attack ")) {
                // Clicks arrive on the network thread, not the server thread.
                String[] parts = input.split("\\s+");
                ServerPlayer player = server.m_6846_().m_11255_(parts.length == 3 ? parts[1] : "");
                if (player == null) System.out.println("Usage: click|attack <online player> <entityId>");
                else click(player, Integer.parseInt(parts[2]), parts[0].equals("attack"));
            } else if (!input.isBlank()) {
                server.execute(() -> handle(server, input));
            }
        }
        CompletableFuture<Void> stopped = new CompletableFuture<>();
        server.execute(() -> {
            stop(server);
            stopped.complete(null);
        });
        stopped.join();
        ticker.interrupt();
        mojang.stop();
        System.exit(0);
    }

    /** One console line, on the server thread. */
    private static void handle(MinecraftServer server, String input) {
        String[] parts = input.split("\\s+");
        try {
            switch (parts[0]) {
                case "console" -> server.m_129892_().m_230957_(server.createCommandSourceStack(), rest(input, 1));
                case "as" -> {
                    current = online(server, parts[1]);
                    server.m_129892_().m_230957_(current.m_20203_(), rest(input, 2));
                }
                case "join" -> current = join(server, parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
                case "leave" -> server.m_6846_().remove(online(server, parts[1]));
                case "respawn" -> server.m_6846_().respawn(online(server, parts[1]));
                case "tp" -> {
                    ServerLevel level = parts.length > 5 ? server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                            new ResourceLocation(parts[5]))) : online(server, parts[1]).m_284548_();
                    if (level == null) throw new IllegalArgumentException("Unknown dimension " + parts[5]);
                    online(server, parts[1]).m_8999_(level, Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                            Double.parseDouble(parts[4]), 0, 0);
                }
                case "suggest" -> suggest(server, online(server, parts[1]).m_20203_(), rest(input, 2))
                        .thenAccept(list -> System.out.println("[suggest] " + list));
                default -> {
                    if (!input.startsWith("/")) throw new IllegalArgumentException(USAGE);
                    if (current == null || server.m_6846_().m_11259_(current.m_20148_()) == null) {
                        throw new IllegalArgumentException("No current player: 'join <name>' first, or 'console /<command>'");
                    }
                    server.m_129892_().m_230957_(current.m_20203_(), input);
                }
            }
        } catch (RuntimeException e) {
            System.out.println(e.getMessage() == null || e instanceof IndexOutOfBoundsException ? USAGE : e.getMessage());
        }
    }

    private static ServerPlayer online(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) throw new IllegalArgumentException("No player '" + name + "' online");
        return player;
    }

    private static String rest(String input, int words) {
        String[] parts = input.split("\\s+", words + 1);
        if (parts.length <= words) throw new IllegalArgumentException(USAGE);
        return parts[words].toLowerCase(Locale.ROOT).startsWith("/") ? parts[words] : "/" + parts[words];
    }
}
