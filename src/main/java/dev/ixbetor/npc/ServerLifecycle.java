/*
 * Ties the mod's services to the server's lifetime. On start it binds the server thread executor,
 * starts NpcService and, if the config enables it, the web panel. On stopping it tears them down
 * in the reverse order.
 */
package dev.ixbetor.npc;

import dev.ixbetor.npc.config.ModConfig;
import dev.ixbetor.npc.service.NpcService;
import dev.ixbetor.npc.util.ServerThreadExecutor;
import dev.ixbetor.npc.web.WebServer;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Starts and stops the runtime services around server lifetime. */
public final class ServerLifecycle {

    private ServerLifecycle() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerThreadExecutor.bind(event.getServer());
        NpcService.start(event.getServer());
        // The web flag is read only here, so a change to it takes effect at the next server start.
        if (ModConfig.webEnabled()) {
            WebServer.start();
        } else {
            IxbetorNPC.logger().info("[{}] Web panel disabled in config", IxbetorNPC.MOD_NAME);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Called whether or not the panel was started at server start.
        WebServer.stop();
        NpcService.stop();
        ServerThreadExecutor.unbind();
        IxbetorNPC.logger().info("[{}] Shut down", IxbetorNPC.MOD_NAME);
    }
}
