// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.server.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;

/** The default permission handler: a gathered node answers through its default resolver. */
public final class PermissionAPI {

    private static final Set<String> GATHERED = ConcurrentHashMap.newKeySet();

    private PermissionAPI() {}

    /** Called by the host at server start: posts {@link PermissionGatherEvent.Nodes} and keeps what it gathers. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = new PermissionGatherEvent.Nodes();
        MinecraftForge.EVENT_BUS.post(event);
        GATHERED.clear();
        event.getNodes().forEach(node -> GATHERED.add(node.getNodeName()));
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node) {
        if (!GATHERED.contains(node.getNodeName())) {
            throw new IllegalStateException("Attempted to query PermissionNode '" + node.getNodeName()
                    + "' which was not registered");
        }
        return node.getDefaultResolver().resolve(player, player.m_20148_());
    }
}
