/*
 * Builds the ordered list of /npc command strings that would recreate one NPC from its NpcData,
 * with the create line first and the world line second. generate then adds the settings lines,
 * mostly only where a value differs from a default. Some defaults come from a fresh NpcSettings
 * and others are literal constants. Messages, actions, dialogs, dialog options and the start
 * dialog follow in that order. The helpers number, coordinate and quote format the numbers and
 * text shared by these lines, and the class keeps no state.
 */
package dev.ixbetor.npc.web;

import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.NpcSettings;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.action.NpcAction;
import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.dialog.Dialog;
import dev.ixbetor.npc.npc.dialog.DialogOption;
import dev.ixbetor.npc.npc.message.NpcMessage;
import dev.ixbetor.npc.npc.pose.NpcPose;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Generates /npc command snippets from an NPC configuration.
 */
public final class CommandGenerator {
    /**
     * The private constructor allows no instances, so the class is used only through its static
     * methods.
     */
    private CommandGenerator() {
    }

    public static List<String> generate(NpcData d) {
        List<String> c = new ArrayList<>();
        String id = d.id;
        // A whole x or z is written with ".0": the coordinate argument would centre "3" on the block, as 3.5.
        String loc = String.format(Locale.ROOT, "%s %s %s", coordinate(d.x), number(d.y), coordinate(d.z));
        String ang = String.format(Locale.ROOT, "%s %s", number(d.yaw), number(d.pitch));

        if (d.type == NpcType.PLAYER) {
            // An empty skin username falls back to "Steve", and the display name goes through
            // quote so it is written inside double quotes.
            c.add(String.format(Locale.ROOT, "/npc create %s player %s %s %s %s", id, d.skin.username.isEmpty() ? "Steve" : d.skin.username, quote(d.displayName), loc, ang));
        } else {
            c.add(String.format(Locale.ROOT, "/npc create %s mob %s %s %s %s", id, d.entityType, quote(d.displayName), loc, ang));
        }
        c.add("/npc world " + id + " " + d.world);

        // CUSTOM is set by the "pose custom" lines below; "/npc pose <id> custom" alone is incomplete.
        if (d.pose != NpcPose.STANDING && d.pose != NpcPose.CUSTOM) {
            c.add("/npc pose " + id + " " + d.pose.id());
        }
        if (d.pose == NpcPose.CUSTOM) {
            // Only non-zero axes get a line, in the order asMap iterates; an all-zero custom pose
            // therefore yields no pose line.
            d.customPose.asMap().forEach((axis, v) -> {
                if (v != 0f) {
                    c.add("/npc pose " + id + " custom " + axis + " " + number(v));
                }
            });
        }
        if (d.idleAnimation != AnimationType.NONE) {
            c.add("/npc idle " + id + " " + d.idleAnimation.id());
        }
        if (d.interactAnimation != AnimationType.NONE) {
            c.add("/npc interactanim " + id + " " + d.interactAnimation.id());
        }
        if (d.lookAtPlayer) {
            c.add("/npc lookat " + id + " true " + number(d.lookDistance) + " " + d.lookHeadOnly);
        }

        // A fresh NpcSettings supplies the defaults for the five boolean flags below, while the
        // radius and nameplate values are compared with literal constants.
        NpcSettings def = new NpcSettings();
        if (d.interactionRadius != 4.0D) {
            c.add("/npc radius " + id + " " + number(d.interactionRadius));
        }
        if (d.settings.glowing) {
            // An empty glow colour is written as "white".
            c.add("/npc glow " + id + " " + (d.settings.glowColor.isEmpty() ? "white" : d.settings.glowColor));
        }
        if (d.settings.invulnerable != def.invulnerable) {
            c.add("/npc set " + id + " invulnerable " + d.settings.invulnerable);
        }
        if (d.settings.noAi != def.noAi) {
            c.add("/npc set " + id + " noai " + d.settings.noAi);
        }
        if (d.settings.gravity != def.gravity) {
            c.add("/npc set " + id + " gravity " + d.settings.gravity);
        }
        if (d.settings.silent != def.silent) {
            c.add("/npc set " + id + " silent " + d.settings.silent);
        }
        if (d.settings.collidable != def.collidable) {
            c.add("/npc set " + id + " collidable " + d.settings.collidable);
        }
        if (!d.settings.enabled) {
            c.add("/npc disable " + id);
        }
        // Every equipment entry is written with no default filter, in the map's own iteration
        // order.
        d.equipment.forEach((slot, item) -> c.add("/npc equip " + id + " " + slot + " " + item));
        if (!d.nameplate.visible) {
            c.add("/npc nameplate " + id + " visible false");
        }
        if (d.nameplate.height != 2.15D) {
            c.add("/npc nameplate " + id + " height " + number(d.nameplate.height));
        }
        if (d.nameplate.scale != 1.0F) {
            c.add("/npc nameplate " + id + " scale " + number(d.nameplate.scale));
        }
        if (d.nameplate.viewRange != 1.0F) {
            c.add("/npc nameplate " + id + " viewrange " + number(d.nameplate.viewRange));
        }
        if (d.nameplate.textShadow) {
            c.add("/npc nameplate " + id + " shadow true");
        }
        if (d.nameplate.seeThrough) {
            c.add("/npc nameplate " + id + " seethrough true");
        }
        if (d.nameplate.backgroundColor != 0x40000000) {
            // %08x prints the colour as eight hex digits with zero padding, and a negative int
            // prints its two's-complement bits, so 0xFF000000 becomes "ff000000".
            c.add(String.format(Locale.ROOT, "/npc nameplate %s background %08x", id, d.nameplate.backgroundColor));
        }
        if (!d.nameplate.text.isBlank()) {
            c.add("/npc nameplate " + id + " text " + d.nameplate.text);
        }

        for (NpcMessage m : d.messages) {
            // The message text is placed last and unquoted, so any spaces it contains stay in the
            // line as they are.
            c.add(String.format(Locale.ROOT, "/npc message add %s %s %s %d %s", id, m.trigger.id(), m.mode.id(), m.durationMs, m.text));
        }
        for (int i = 0; i < d.actions.size(); i++) {
            NpcAction a = d.actions.get(i);
            c.add(String.format(Locale.ROOT, "/npc action add %s %s %s %s", id, a.trigger.id(), a.type.id(), a.value));
            // The action was just added as number i, which is the index the cooldown command takes.
            if (a.cooldownSeconds != 0) {
                c.add("/npc action cooldown " + id + " " + i + " " + a.cooldownSeconds);
            }
        }
        // Every dialog is added before any option, so an option may lead to a dialog added after its own.
        for (Dialog dg : d.dialogs) {
            c.add("/npc dialog add " + id + " " + dg.id + " " + dg.text);
        }
        for (Dialog dg : d.dialogs) {
            for (DialogOption o : dg.options) {
                // An option with no next dialog writes "-" in that place, which keeps the label in
                // the same position in the line.
                c.add("/npc dialog option " + id + " " + dg.id + " " + (o.nextDialog.isEmpty() ? "-" : o.nextDialog) + " " + o.label);
            }
        }
        // An empty startDialog means no start line is written.
        if (!d.startDialog.isEmpty()) {
            c.add("/npc dialog start " + id + " " + d.startDialog);
        }
        return c;
    }

    /**
     * A whole value under 1e9 in size is printed as a long, so 3.0 gives "3". Any other value is
     * rounded to two decimals and then loses its trailing zeros and a bare dot. For example, 2.5
     * gives "2.50" and then "2.5", and 1.999 gives "2.00", then "2.", then "2".
     */
    static String number(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1.0E9D) {
            return String.valueOf((long) v);
        }
        return String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Appends ".0" only when number returned no dot, so 3.0 gives "3.0" and 3.25 stays "3.25".
     */
    private static String coordinate(double v) {
        String text = number(v);
        return text.contains(".") ? text : text + ".0";
    }

    /**
     * null becomes an empty quoted string. Backslashes are escaped before quotes so the
     * backslashes added for quotes are not doubled, and a"b becomes "a\"b".
     */
    static String quote(String s) {
        String v = s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + v + "\"";
    }
}
