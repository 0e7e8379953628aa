/*
 * Executes configured NPC actions on behalf of a player. fire looks up the actions the NPC data
 * lists for a trigger, gates each one through the runtime's per-player cooldown, and passes the
 * rest to run. It logs any exception, so one failing action does not stop the actions after it.
 * run replaces placeholders in the value string, then dispatches on the action type to chat
 * messages, dialogs, commands run as the NPC or as the player, teleports, item grants, sounds or
 * animations. Private helpers parse the whitespace-separated value each type expects.
 */
package dev.ixbetor.npc.service;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.npc.action.NpcAction;
import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.message.MessageMode;
import dev.ixbetor.npc.npc.message.MessageTrigger;
import dev.ixbetor.npc.util.TextUtil;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Runs {@link NpcAction}s. Actions fire on NPC triggers (interact / attack /
 * first visit / approach / leave) and from dialog option clicks. Each action
 * carries its own cooldown so a hot trigger can't spam-fire it.
 */
public final class ActionExecutor {

    private ActionExecutor() {
    }

    /** Fires every action configured for a trigger, honouring per-action cooldowns. */
    public static void fire(NpcRuntime runtime, ServerPlayer player, MessageTrigger trigger) {
        List<NpcAction> actions = runtime.data().actionsFor(trigger);
        for (int i = 0; i < actions.size(); i++) {
            NpcAction action = actions.get(i);
            // The key combines trigger and list position, e.g. "action:click#2" for the third
            // click action. Two identical actions under one trigger therefore keep separate
            // cooldowns, and reordering the list changes which cooldown belongs to which action.
            String key = "action:" + trigger.id() + "#" + i;
            // Cooldowns are keyed by the player's UUID, so each player has their own. An action
            // whose check fails is skipped, and later actions still get their own check.
            if (!runtime.tryCooldown(player.m_20148_(), key, action.cooldownSeconds)) {
                continue;
            }
            try {
                run(runtime, player, action);
            } catch (Exception e) {
                IxbetorNPC.logger().error("[ixbetorNPC] Action {} on NPC '{}' failed", action.type, runtime.data().id, e);
            }
        }
    }

    /** Runs one action immediately (no cooldown check). */
    public static void run(NpcRuntime runtime, ServerPlayer player, NpcAction action) {
        MinecraftServer server = player.f_8924_;
        // A null value becomes "", so every branch below receives a non-null string. %npc% is
        // replaced with the NPC id.
        String value = action.value == null ? "" : action.value.replace("%player%", player.m_36316_().getName()).replace("%npc%", runtime.data().id);
        switch (action.type) {
            // Action messages always go to chat with a fixed 3000 ms duration.
            case MESSAGE -> MessageDispatcher.say(runtime, player, MessageMode.CHAT, value, 3000);
            case DIALOG -> DialogService.open(runtime, player, value);
            // The configured permission level applies only here; PLAYER_COMMAND runs through the
            // player's own command source.
            case COMMAND -> runServerCommand(runtime, player, value, action.permissionLevel);
            case PLAYER_COMMAND -> server.m_129892_().m_230957_(player.m_20203_(), value);
            case TELEPORT -> teleport(player, value);
            case GIVE_ITEM -> giveItem(player, value);
            case SOUND -> {
                // Value format is "<sound> [volume] [pitch]". An unparsable number falls back to
                // 1.0, so "x 0.5 abc" plays at volume 0.5 and pitch 1.0.
                String[] parts = value.split("\\s+");
                float volume = parts.length > 1 ? parseFloat(parts[1], 1.0f) : 1.0f;
                float pitch = parts.length > 2 ? parseFloat(parts[2], 1.0f) : 1.0f;
                MessageDispatcher.playSound(runtime, player, parts[0], volume, pitch);
            }
            case ANIMATION -> {
                String[] parts = value.split("\\s+");
                AnimationType animation = AnimationType.byId(parts[0]);
                // Value format is "<animation> [duration]". A missing or unparsable duration
                // passes null to playAnimation, and an unknown animation id does nothing.
                Integer duration = parts.length > 1 ? parseInt(parts[1], null) : null;
                if (animation != null) {
                    runtime.playAnimation(animation, duration, null);
                }
            }
            // Any other action type is ignored without error.
            default -> {
            }
        }
    }

    /** Runs a console-style command with the NPC as the source, at the configured permission level. */
    private static void runServerCommand(NpcRuntime runtime, ServerPlayer player, String command, int permissionLevel) {
        MinecraftServer server = player.f_8924_;
        ServerLevel level = player.m_284548_();
        Vec3 position = new Vec3(runtime.data().x, runtime.data().y, runtime.data().z);
        // The source sits at the NPC's stored position, with pitch then yaw, in the player's
        // current level, and is named after the NPC id. The permission level is clamped to 0..4,
        // e.g. 7 becomes 4 and -1 becomes 0.
        CommandSourceStack source = new CommandSourceStack(server, position, new Vec2(runtime.data().pitch, runtime.data().yaw), level,
                Math.max(0, Math.min(4, permissionLevel)), "ixbetorNPC:" + runtime.data().id,
                Component.m_237113_(runtime.data().id), server, null).m_81324_();
        server.m_129892_().m_230957_(source, command);
    }

    /** {@code <dimension> <x> <y> <z> [yaw] [pitch]}. */
    private static void teleport(ServerPlayer player, String value) {
        String[] parts = value.trim().split("\\s+");
        // Fewer than four tokens cannot supply a world and three coordinates. A non-numeric
        // coordinate or angle further down throws NumberFormatException, which the callers' catch
        // blocks log like any other failure.
        if (parts.length < 4) {
            throw new ValidationException("teleport action needs '<dimension> <x> <y> <z> [yaw] [pitch]'");
        }
        ServerLevel target = NpcValidator.resolveLevel(parts[0], player.f_8924_);
        if (target == null) {
            throw new ValidationException("teleport action references unknown world '" + parts[0] + "'");
        }
        double x = Double.parseDouble(parts[1]);
        double y = Double.parseDouble(parts[2]);
        double z = Double.parseDouble(parts[3]);
        // When yaw or pitch is omitted, the value currently read from the player is kept.
        float yaw = parts.length > 4 ? Float.parseFloat(parts[4]) : player.m_146908_();
        float pitch = parts.length > 5 ? Float.parseFloat(parts[5]) : player.m_146909_();
        player.m_8999_(target, x, y, z, yaw, pitch);
    }

    /** {@code <item id> [count]} — item must be registered. */
    private static void giveItem(ServerPlayer player, String value) {
        String[] parts = value.trim().split("\\s+");
        ResourceLocation location = ResourceLocation.m_135820_(parts[0]);
        // A null location covers an id that fails to parse. Unregistered ids are rejected before
        // the registry lookup.
        if (location == null || !BuiltInRegistries.f_257033_.m_7804_(location)) {
            throw new ValidationException("give_item action references unknown item '" + parts[0] + "'");
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(location);
        // The count is at least 1: "abc" gives 1, "0" gives 1, "-5" gives 1 and "64" gives 64.
        int count = parts.length > 1 ? Math.max(1, parseInt(parts[1], 1)) : 1;
        ItemStack stack = new ItemStack(item, count);
        // If the first call returns false, the same stack is handed to the fallback call.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private static float parseFloat(String raw, float fallback) {
        try {
            return Float.parseFloat(raw);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Uses a boxed Integer so callers can pass null as the fallback, meaning "no value".
     */
    private static Integer parseInt(String raw, Integer fallback) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Plain-text summary for the console / editor. */
    public static String describe(NpcAction action) {
        // Formats as the type id, an arrow and the value with formatting stripped.
        return action.type.id() + " -> " + TextUtil.strip(action.value);
    }
}
