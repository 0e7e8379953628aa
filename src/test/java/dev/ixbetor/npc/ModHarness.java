package dev.ixbetor.npc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import standin.MojangStandIn;
import standin.StandInServer;

/**
 * Boots the mod on the stand-in server the way the start does, in a fresh game directory, with the
 * Mojang stand-in on loopback and the web panel on a free port with a known password. Ticks run on
 * the test thread unless a test starts the server thread itself.
 */
public final class ModHarness implements AutoCloseable {

    public static final String PASSWORD = "test-password";
    public static final MojangStandIn MOJANG;

    static {
        try {
            MOJANG = MojangStandIn.start(Path.of("stubs/mojang-profiles.txt"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("yurussnpc.mojang.api", MOJANG.baseUrl());
        System.setProperty("yurussnpc.mojang.session", MOJANG.baseUrl());
    }

    public final Path dir;
    public final int port;
    public MinecraftServer server;

    /** Extra TOML lines (dotted keys or tables) go into the config file before the mod is constructed. */
    public ModHarness(String... config) {
        try {
            dir = Files.createTempDirectory("yurussnpc");
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/yurussnpc-common.toml"), "web.port = " + port
                    + "\nweb.password = \"" + PASSWORD + "\"\n" + String.join("\n", config) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = StandInServer.boot(dir);
    }

    /** A second start on the same game directory, as after a server restart. */
    public void restart() {
        StandInServer.stop(server);
        server = StandInServer.boot(dir);
    }

    /** A level by its dimension id, such as "the_nether". */
    public ServerLevel level(String dimension) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension)));
    }

    public ServerPlayer join(String name, int permissionLevel) {
        return StandInServer.join(server, name, permissionLevel);
    }

    public int run(ServerPlayer player, String command) {
        return server.m_129892_().m_230957_(player.m_20203_(), command);
    }

    public int console(String command) {
        return server.m_129892_().m_230957_(server.createCommandSourceStack(), command);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** Ticks until the condition holds, for work that finishes on another thread (skin look-ups). */
    public void tickUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting");
            tick(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T> List<T> packets(ServerPlayer player, Class<T> type) {
        return player.f_8906_.received().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The chat lines the player got, as plain text. */
    public static List<String> chat(ServerPlayer player) {
        return packets(player, ClientboundSystemChatPacket.class).stream().map(p -> p.content().getString()).toList();
    }

    /** Everything the player got, one printed line each. */
    public static String lines(ServerPlayer player) {
        return String.join("\n", player.f_8906_.received().stream().map(ServerGamePacketListenerImpl::describe).toList());
    }

    public static void clear(ServerPlayer player) {
        player.f_8906_.received().clear();
    }

    @Override
    public void close() throws IOException {
        StandInServer.stop(server);
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
