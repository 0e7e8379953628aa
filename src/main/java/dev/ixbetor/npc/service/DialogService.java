/*
 * Shows dialog nodes in chat and resolves option clicks, keeping at most one session per player in
 * a static map. open records which NPC and node the player is on, with a five-minute deadline,
 * then prints a framed block of speaker, text and numbered options; clicking an option runs
 * "/npcdialog <npc> <dialog> <index>". respond checks that command against the stored session,
 * runs the chosen option's actions, then opens the next node if one is set, which starts a new
 * session. An expired session is removed only when the player responds or clear is called.
 */
package dev.ixbetor.npc.service;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.npc.action.NpcAction;
import dev.ixbetor.npc.npc.dialog.Dialog;
import dev.ixbetor.npc.npc.dialog.DialogOption;
import dev.ixbetor.npc.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * Runs open sessions of branching dialogs (options render as clickable chat links).
 */
public final class DialogService {

    /** A conversation older than 5 minutes is considered abandoned. */
    private static final long SESSION_TIMEOUT_MS = 5 * 60 * 1000L;

    /**
     * expiresAt is an absolute deadline in epoch milliseconds, not a duration.
     */
    public record Session(String npcId, String dialogId, long expiresAt) {
    }

    /**
     * Opening a node replaces the player's previous session, so only links from the latest dialog
     * are accepted.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private DialogService() {
    }

    /** Forgets a player's dialog state. */
    public static void clear(UUID playerId) {
        SESSIONS.remove(playerId);
    }

    /** Opens (or jumps to) a dialog node for the player. */
    public static void open(NpcRuntime runtime, ServerPlayer player, String dialogId) {
        Dialog dialog = runtime.data().dialog(dialogId);
        // An unknown id leaves any existing session untouched and shows nothing.
        if (dialog == null) {
            return;
        }
        SESSIONS.put(player.m_20148_(), new Session(runtime.data().id, dialog.id, System.currentTimeMillis() + SESSION_TIMEOUT_MS));

        player.m_213846_(Component.m_237113_("▬".repeat(28)).m_130940_(ChatFormatting.DARK_GRAY));
        Component speaker = TextUtil.parse(runtime.data().displayName);
        // The speaker line is skipped when the display name renders as blank text.
        if (!speaker.getString().isBlank()) {
            player.m_213846_(speaker);
        }
        for (Component line : TextUtil.parseLines(dialog.text)) {
            player.m_213846_(Component.m_237113_(" ").m_7220_(line));
        }
        List<DialogOption> options = dialog.options;
        for (int i = 0; i < options.size(); i++) {
            DialogOption option = options.get(i);
            MutableComponent button = Component.m_237113_("  ")
                    .m_7220_(Component.m_237113_("[" + (i + 1) + "] ").m_130940_(ChatFormatting.DARK_AQUA))
                    .m_7220_(TextUtil.parse(option.label));
            // The index in the command is zero-based while the label is one-based: the first
            // option shows "[1]" and sends index 0.
            String command = "/npcdialog " + runtime.data().id + " " + dialog.id + " " + i;
            button = button.m_130938_(style -> {
                Style withClick = style.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
                // A hover tooltip is attached only when the tooltip text is not blank.
                if (!option.tooltip.isBlank()) {
                    withClick = withClick.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                            TextUtil.parse(option.tooltip)));
                }
                return withClick;
            });
            player.m_213846_(button);
        }
        player.m_213846_(Component.m_237113_("▬".repeat(28)).m_130940_(ChatFormatting.DARK_GRAY));
    }

    /** Resolves a clicked option. Returns an error message, or null on success. */
    public static String respond(NpcRuntime runtime, ServerPlayer player, String dialogId, int optionIndex) {
        Session session = SESSIONS.get(player.m_20148_());
        // A session past its deadline is treated as missing and removed.
        if (session == null || session.expiresAt() < System.currentTimeMillis()) {
            SESSIONS.remove(player.m_20148_());
            return "That conversation has ended.";
        }
        // The NPC id must match exactly, while the dialog id is compared ignoring case. A link
        // from an earlier node gets this reply, and the current session is kept.
        if (!session.npcId().equals(runtime.data().id) || !session.dialogId().equalsIgnoreCase(dialogId)) {
            return "That conversation has moved on.";
        }
        Dialog dialog = runtime.data().dialog(dialogId);
        if (dialog == null || optionIndex < 0 || optionIndex >= dialog.options.size()) {
            return "That option no longer exists.";
        }
        DialogOption option = dialog.options.get(optionIndex);
        // The session is removed before the actions run, so clicking the same link again reports
        // that the conversation has ended. A DIALOG action, or nextDialog, creates a fresh
        // session.
        SESSIONS.remove(player.m_20148_());
        for (NpcAction action : option.actions) {
            try {
                ActionExecutor.run(runtime, player, action);
            } catch (Exception e) {
                IxbetorNPC.logger().error("[ixbetorNPC] Dialog action failed on NPC '{}'", runtime.data().id, e);
            }
        }
        // A blank nextDialog ends the conversation; an unknown id opens nothing, and the session
        // stays removed.
        if (!option.nextDialog.isBlank()) {
            open(runtime, player, option.nextDialog);
        }
        return null;
    }
}
