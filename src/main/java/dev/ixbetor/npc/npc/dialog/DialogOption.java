package dev.ixbetor.npc.npc.dialog;

import dev.ixbetor.npc.npc.action.NpcAction;

import java.util.ArrayList;
import java.util.List;

/** A response choice within a {@link Dialog}: label, optional jump target and actions. */
public final class DialogOption {

    public String label = "";
    public String tooltip = "";

    /** Id of the dialog to open next; empty ends the conversation. */
    public String nextDialog = "";

    /** Actions executed when the player picks this option. */
    public List<NpcAction> actions = new ArrayList<>();

    public static DialogOption of(String label, String nextDialog) {
        DialogOption option = new DialogOption();
        option.label = label;
        // Null becomes empty, so callers can test nextDialog.isBlank() without a null check.
        option.nextDialog = nextDialog == null ? "" : nextDialog;
        return option;
    }

    /**
     * Deep copy: every action goes through its own copy(), so the copy's action list can be
     * changed on its own.
     */
    public DialogOption copy() {
        DialogOption o = new DialogOption();
        o.label = label;
        o.tooltip = tooltip;
        o.nextDialog = nextDialog;
        o.actions = new ArrayList<>();
        for (NpcAction action : actions) {
            o.actions.add(action.copy());
        }
        return o;
    }
}
