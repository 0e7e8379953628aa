// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {

    private final String name;
    private Component displayName;
    private ChatFormatting color = ChatFormatting.RESET;
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;
    private boolean seeFriendlyInvisibles = true;

    /**
     * The scoreboard argument is ignored; in Minecraft the team keeps it, and its setters tell
     * that scoreboard of each change, which these setters do not.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    public String getName() { return name; }

    public Component getDisplayName() { return displayName; }

    public ChatFormatting getColor() { return color; }

    public Visibility getNameTagVisibility() { return nameTagVisibility; }

    public CollisionRule getCollisionRule() { return collisionRule; }

    public boolean canSeeFriendlyInvisibles() { return seeFriendlyInvisibles; }

    /** setNameTagVisibility */
    public void m_83346_(Visibility visibility) { this.nameTagVisibility = visibility; }

    /** setCollisionRule */
    public void m_83344_(CollisionRule rule) { this.collisionRule = rule; }

    /** setSeeFriendlyInvisibles */
    public void m_83362_(boolean value) { this.seeFriendlyInvisibles = value; }

    /** setDisplayName */
    public void m_83353_(Component name) { this.displayName = name; }

    /** setColor */
    public void m_83351_(ChatFormatting color) { this.color = color; }
}
