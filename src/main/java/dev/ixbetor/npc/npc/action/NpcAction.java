/*
 * Holds one NPC action in mutable public fields: trigger, kind, value, cooldown in seconds and
 * permission level; of sets the first three and keeps the other defaults.
 */
package dev.ixbetor.npc.npc.action;

import dev.ixbetor.npc.npc.message.MessageTrigger;

public final class NpcAction {
    public MessageTrigger trigger = MessageTrigger.CLICK;
    public ActionType type = ActionType.MESSAGE;
    public String value = "";
    public int cooldownSeconds = 0;
    public int permissionLevel = 2;

    public static NpcAction of(MessageTrigger trigger, ActionType type, String value) {
        NpcAction action = new NpcAction();
        action.trigger = trigger;
        action.type = type;
        action.value = value;
        return action;
    }

    /**
     * Field-by-field copy, so editing the copy leaves this action unchanged.
     */
    public NpcAction copy() {
        NpcAction a = new NpcAction();
        a.trigger = trigger;
        a.type = type;
        a.value = value;
        a.cooldownSeconds = cooldownSeconds;
        a.permissionLevel = permissionLevel;
        return a;
    }
}
