/*
 * Constructs the mod. It registers the common config spec with Forge and subscribes the handler
 * classes to the Forge event bus. After that, ServerLifecycle starts and stops the services from
 * server events, and the other classes log through the shared logger that logger() returns.
 */
package dev.ixbetor.npc;

import com.mojang.logging.LogUtils;

import dev.ixbetor.npc.command.NpcCommand;
import dev.ixbetor.npc.command.Permissions;
import dev.ixbetor.npc.net.InteractionPacketListener;
import dev.ixbetor.npc.service.NpcService;
import dev.ixbetor.npc.util.ServerThreadExecutor;
import dev.ixbetor.npc.web.WebServer;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

/** Mod entry point. Wires lifecycle/network/config handlers. */
@Mod(IxbetorNPC.MOD_ID)
public final class IxbetorNPC {

    public static final String MOD_ID = "yurussnpc";
    public static final String MOD_NAME = "ixbetorNPC";
    private static final Logger LOGGER = LogUtils.getLogger();

    public IxbetorNPC() {
        // The file name is built from MOD_ID, which gives yurussnpc-common.toml.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                dev.ixbetor.npc.config.ModConfig.SPEC,
                MOD_ID + "-common.toml");

        // Classes rather than instances are registered, so only their static @SubscribeEvent
        // methods receive events.
        MinecraftForge.EVENT_BUS.register(ServerLifecycle.class);
        MinecraftForge.EVENT_BUS.register(NpcCommand.class);
        MinecraftForge.EVENT_BUS.register(Permissions.class);
        MinecraftForge.EVENT_BUS.register(InteractionPacketListener.class);
        MinecraftForge.EVENT_BUS.register(ServerThreadExecutor.class);
        MinecraftForge.EVENT_BUS.register(NpcService.class);
        MinecraftForge.EVENT_BUS.register(WebServer.class);

        LOGGER.info("[{}] constructed", MOD_NAME);
    }

    /**
     * Callers prefix their messages with MOD_NAME, as the constructor's log line does.
     */
    public static Logger logger() {
        return LOGGER;
    }
}
