package dev.ixbetor.npc.npc.dialog;

import java.util.ArrayList;
import java.util.List;

/** A single node of a branching conversation: a line of text plus response options. */
public final class Dialog {

    /** Identifier used to look this node up. */
    public String id = "";
    public String text = "";
    public List<DialogOption> options = new ArrayList<>();

    public static Dialog of(String id, String text) {
        Dialog dialog = new Dialog();
        dialog.id = id;
        dialog.text = text;
        return dialog;
    }

    /**
     * Deep copy: each option is copied too, so edits to the copy's option list or its options
     * leave this node unchanged.
     */
    public Dialog copy() {
        Dialog d = new Dialog();
        d.id = id;
        d.text = text;
        d.options = new ArrayList<>();
        for (DialogOption option : options) {
            d.options.add(option.copy());
        }
        return d;
    }
}
