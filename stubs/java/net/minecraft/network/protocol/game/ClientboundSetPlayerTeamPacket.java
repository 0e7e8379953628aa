// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/** Defines a team (method 0 add, 2 change) or adds and removes members (3 join, 4 leave). */
public class ClientboundSetPlayerTeamPacket implements Packet<Object> {

    private final String name;
    private final int method;
    private final Parameters parameters;
    private final Collection<String> players;

    private ClientboundSetPlayerTeamPacket(String name, int method, Parameters parameters, Collection<String> players) {
        this.name = name;
        this.method = method;
        this.parameters = parameters;
        this.players = players;
    }

    /** createAddOrModifyPacket */
    public static ClientboundSetPlayerTeamPacket m_179332_(PlayerTeam team, boolean add) {
        Parameters parameters = new Parameters(team.getDisplayName(), team.getColor(), team.getNameTagVisibility(),
                team.getCollisionRule(), team.canSeeFriendlyInvisibles());
        // The real add packet also lists the team's players; this stub always sends none.
        return new ClientboundSetPlayerTeamPacket(team.getName(), add ? 0 : 2, parameters, List.of());
    }

    /** createPlayerPacket */
    public static ClientboundSetPlayerTeamPacket m_179328_(PlayerTeam team, String player, Action action) {
        return new ClientboundSetPlayerTeamPacket(team.getName(), action == Action.ADD ? 3 : 4, null, List.of(player));
    }

    public String getName() { return name; }

    public int getMethod() { return method; }

    /**
     * Null for join and leave packets; the real getter returns an Optional.
     */
    public Parameters getParameters() { return parameters; }

    public Collection<String> getPlayers() { return players; }

    public enum Action { ADD, REMOVE }

    public record Parameters(Component displayName, ChatFormatting color, Team.Visibility nametagVisibility,
                             Team.CollisionRule collisionRule, boolean seeFriendlyInvisibles) {
    }
}
