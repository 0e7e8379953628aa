/*
 * Declares six boolean permission nodes under the mod id and hands them to Forge's permission API
 * when nodes are gathered. has() grants command access when either the requested node or ADMIN is
 * granted, and otherwise tests the source against the configured command permission level.
 */
package dev.ixbetor.npc.command;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;
import net.minecraftforge.server.permission.nodes.PermissionTypes;

/**
 * Permission nodes for the {@code /npc} administration commands.
 *
 * <p>Every node defaults to the configured
 * {@link ModConfig#commandPermissionLevel()} for players.
 */
public final class Permissions {

    private Permissions() {}

    /**
     * Default resolver shared by every node. A null player resolves to false, and the level is
     * read from config on each resolution, so config edits apply without rebuilding the nodes.
     */
    private static PermissionNode<Boolean> node(String name) {
        return new PermissionNode<>(IxbetorNPC.MOD_ID, name, PermissionTypes.BOOLEAN,
                (player, playerUUID, context) ->
                        player != null && player.m_20310_(ModConfig.commandPermissionLevel()));
    }

    public static final PermissionNode<Boolean> ADMIN = node("admin");
    public static final PermissionNode<Boolean> CREATE = node("create");
    public static final PermissionNode<Boolean> EDIT = node("edit");
    public static final PermissionNode<Boolean> DELETE = node("delete");
    public static final PermissionNode<Boolean> RELOAD = node("reload");
    public static final PermissionNode<Boolean> WEB = node("web");

    @SubscribeEvent
    public static void onGatherNodes(PermissionGatherEvent.Nodes event) {
        // Any node added above must also be listed here to be registered.
        event.addNodes(ADMIN, CREATE, EDIT, DELETE, RELOAD, WEB);
    }

    /**
     * Checks {@code source} against {@code node} or {@link #ADMIN}. Non-player
     * sources, denied lookups and failed lookups fall back to the op-level check.
     */
    public static boolean has(CommandSourceStack source, PermissionNode<Boolean> node) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            try {
                // Boolean.TRUE.equals treats a null result the same as not granted.
                if (Boolean.TRUE.equals(PermissionAPI.getPermission(player, node))
                        || Boolean.TRUE.equals(PermissionAPI.getPermission(player, ADMIN))) {
                    return true;
                }
            } catch (Exception e) {
                IxbetorNPC.logger().debug("[{}] Permission lookup failed, falling back to op level",
                        IxbetorNPC.MOD_NAME, e);
            }
        }
        // Also reached when a player's nodes resolve to false. For example, with level 2
        // configured, a player whose node is denied still passes if the source meets level 2.
        return source.m_6761_(ModConfig.commandPermissionLevel());
    }
}
