// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {

    public Action getAction() { return action; }

    public String getValue() { return value; }

    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND }
}
