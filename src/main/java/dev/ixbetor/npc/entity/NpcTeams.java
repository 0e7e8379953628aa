/*
 * Keeps one client-only scoreboard team per glow color, created lazily and cached by name, plus a
 * colorless default team. It builds the packets that define those teams and add or remove members.
 * Each team hides name tags and turns off collision.
 */
package dev.ixbetor.npc.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/**
 * Maps {@code glowColor} tokens onto scoreboard teams whose {@code color}
 * field carries that glow color. Unknown or missing colors map to a default
 * team without a color. All teams hide name tags and disable collision.
 */
public final class NpcTeams {

    private static final String PREFIX = "ynpc_";
    private static final String DEFAULT_TEAM = PREFIX + "hidden";

    /**
     * A private scoreboard, used only as the owner of these teams when building packets.
     */
    private final Scoreboard scoreboard = new Scoreboard();
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    public NpcTeams() {
        // Created up front so definitionPackets always includes the default team.
        team(DEFAULT_TEAM, null);
    }

    /**
     * Gives the same name teamFor would use, without creating the team: null or blank gives
     * ynpc_hidden, otherwise PREFIX plus the parsed formatting's m_126666_ name.
     */
    public String teamNameFor(String glowColor) {
        ChatFormatting color = parseColor(glowColor);
        return color == null ? DEFAULT_TEAM : PREFIX + color.m_126666_();
    }

    public PlayerTeam teamFor(String glowColor) {
        ChatFormatting color = parseColor(glowColor);
        return team(color == null ? DEFAULT_TEAM : PREFIX + color.m_126666_(), color);
    }

    private PlayerTeam team(String name, ChatFormatting color) {
        // computeIfAbsent builds a team once per name; later calls return the cached team and
        // ignore color, which stays consistent because the name is derived from that color.
        return teams.computeIfAbsent(name, key -> {
            PlayerTeam team = new PlayerTeam(scoreboard, key);
            team.m_83346_(Team.Visibility.NEVER);
            team.m_83344_(Team.CollisionRule.NEVER);
            team.m_83362_(false);
            team.m_83353_(Component.m_237113_(key));
            if (color != null) {
                team.m_83351_(color);
            }
            return team;
        });
    }

    public List<Packet<?>> definitionPackets() {
        List<Packet<?>> packets = new ArrayList<>();
        // One definition packet per team created so far; HashMap gives no fixed order.
        for (PlayerTeam team : teams.values()) {
            packets.add(ClientboundSetPlayerTeamPacket.m_179332_(team, true));
        }
        return packets;
    }

    public Packet<?> definitionPacket(PlayerTeam team) {
        return ClientboundSetPlayerTeamPacket.m_179332_(team, true);
    }

    public Packet<?> joinPacket(PlayerTeam team, String memberName) {
        return ClientboundSetPlayerTeamPacket.m_179328_(team, memberName,
                ClientboundSetPlayerTeamPacket.Action.ADD);
    }

    public Packet<?> leavePacket(PlayerTeam team, String memberName) {
        return ClientboundSetPlayerTeamPacket.m_179328_(team, memberName,
                ClientboundSetPlayerTeamPacket.Action.REMOVE);
    }

    private static ChatFormatting parseColor(String name) {
        if (name == null || name.isBlank()) return null;
        // Trimmed and lowercased with Locale.ROOT, so " RED " is looked up as "red".
        ChatFormatting color = ChatFormatting.m_126657_(name.trim().toLowerCase(Locale.ROOT));
        // A failed lookup and a formatting that fails m_126664_ both become null, which maps to
        // the default team.
        return color == null || !color.m_126664_() ? null : color;
    }

    public static List<String> colorNames() {
        List<String> names = new ArrayList<>();
        for (ChatFormatting formatting : ChatFormatting.values()) {
            // Filtered by the same m_126664_ check parseColor applies.
            if (formatting.m_126664_()) {
                names.add(formatting.m_126666_());
            }
        }
        return names;
    }
}
