/*
 * Checks NPC data before it is saved or spawned, and stops at the first rule broken by throwing a
 * ValidationException whose message is shown to the user. validate checks, in order, the id,
 * required fields, that the world is loaded, coordinate bounds, type-specific skin or entity
 * rules, numeric ranges, messages and dialog links. resolveLevel is also used by NpcService to
 * find an NPC's home level when building it.
 */
package dev.ixbetor.npc.service;

import dev.ixbetor.npc.entity.MobVisual;
import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.dialog.Dialog;
import dev.ixbetor.npc.npc.dialog.DialogOption;
import dev.ixbetor.npc.npc.message.NpcMessage;
import dev.ixbetor.npc.skin.SkinService;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Centralised validation of NPC data.
 */
public final class NpcValidator {

    /**
     * Lowercase only, so ids must be normalised before they are checked; an uppercase id fails
     * here.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("^[a-z0-9_\\-]{1,32}$");
    /**
     * Applies to x and z; y has its own bound of ±20,000,000 below.
     */
    private static final double COORDINATE_LIMIT = 30_000_000d;

    private NpcValidator() {}

    public static void validateId(String id) {
        if (id == null || !ID_PATTERN.matcher(id).matches()) {
            throw new ValidationException(
                    "Invalid NPC id '" + id + "'. Use 1-32 characters from a-z, 0-9, '_' and '-'.");
        }
    }

    /** Validates NPC data, throwing a {@link ValidationException} on the first problem found. */
    public static void validate(NpcData data, MinecraftServer server) {
        // The checks run in order and the first failure throws, so the message always names the
        // earliest problem.
        validateId(data.id);

        if (data.type == null) {
            throw new ValidationException("NPC type is required (player or mob).");
        }
        if (data.displayName == null) {
            throw new ValidationException("Display name must not be null (use an empty string to hide it).");
        }

        // Requires a non-null server and a loaded level, so validation rejects any NPC created
        // before start.
        ServerLevel level = resolveLevel(data.world, server);
        if (level == null) {
            throw new ValidationException("Unknown world '" + data.world + "'.");
        }

        // isFinite rejects NaN and infinities, which would otherwise pass the abs comparisons.
        // Example: x = 30,000,000 passes and 30,000,001 fails.
        if (!Double.isFinite(data.x) || !Double.isFinite(data.y) || !Double.isFinite(data.z)
                || Math.abs(data.x) > COORDINATE_LIMIT
                || Math.abs(data.z) > COORDINATE_LIMIT
                || data.y < -20_000_000 || data.y > 20_000_000) {
            throw new ValidationException("Coordinates are out of range.");
        }

        // An empty username is valid and means no skin lookup; mob NPCs must name an entity type
        // that MobVisual supports.
        if (data.type == NpcType.PLAYER) {
            if (!data.skin.username.isEmpty() && !SkinService.isValidUsername(data.skin.username)) {
                throw new ValidationException("Invalid skin username '" + data.skin.username
                        + "'. Minecraft names are 1-16 characters of a-z, A-Z, 0-9 and '_'.");
            }
        } else if (!MobVisual.isSupported(data.entityType)) {
            throw new ValidationException("Unknown or unusable entity type '" + data.entityType + "'.");
        }

        // Zero is rejected and the upper bound is inclusive: a radius of 64 passes, and so does a
        // lookDistance of 128.
        if (data.interactionRadius <= 0 || data.interactionRadius > 64) {
            throw new ValidationException("interactionRadius must be between 0 and 64.");
        }
        if (data.lookDistance <= 0 || data.lookDistance > 128) {
            throw new ValidationException("lookDistance must be between 0 and 128.");
        }
        if (data.pose == null) {
            throw new ValidationException("Unknown pose.");
        }
        if (data.idleAnimation == null || data.interactAnimation == null) {
            throw new ValidationException("Unknown animation.");
        }

        for (NpcMessage message : data.messages) {
            if (message.trigger == null || message.mode == null) {
                throw new ValidationException("Message has an unknown trigger or mode.");
            }
            // Both bounds are inclusive: 250 ms and 600000 ms pass, 249 fails.
            if (message.durationMs < 250 || message.durationMs > 600_000) {
                throw new ValidationException("Message duration must be between 250 and 600000 ms.");
            }
            if (message.cooldownSeconds < 0) {
                throw new ValidationException("Message cooldown cannot be negative.");
            }
            // An empty sound means silent; any other value must parse as a resource location.
            if (!message.sound.isEmpty() && ResourceLocation.m_135820_(message.sound) == null) {
                throw new ValidationException("Invalid sound id '" + message.sound + "'.");
            }
        }

        Set<String> dialogIds = new HashSet<>();
        for (Dialog dialog : data.dialogs) {
            // Ids are compared in lowercase, so "Intro" and "intro" count as duplicates.
            if (!dialogIds.add(dialog.id.toLowerCase())) {
                throw new ValidationException("Duplicate dialog id '" + dialog.id + "'.");
            }
        }
        // Links are checked only after every id has been collected, so an option may point to a
        // dialog defined later.
        for (Dialog dialog : data.dialogs) {
            for (DialogOption option : dialog.options) {
                if (!option.nextDialog.isEmpty() && data.dialog(option.nextDialog) == null) {
                    throw new ValidationException("Dialog '" + dialog.id + "' points at unknown dialog '"
                            + option.nextDialog + "'.");
                }
            }
        }
        if (!data.startDialog.isEmpty() && data.dialog(data.startDialog) == null) {
            throw new ValidationException("startDialog '" + data.startDialog + "' does not exist.");
        }
    }

    /** Resolves a registry id like "minecraft:overworld" to a loaded level. */
    public static ServerLevel resolveLevel(String worldId, MinecraftServer server) {
        // Returns null for a null id or server, for an id that does not parse, or for a level the
        // server does not return.
        if (worldId == null || server == null) {
            return null;
        }
        ResourceLocation location = ResourceLocation.m_135820_(worldId);
        if (location == null) {
            return null;
        }
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location));
    }

    public static String levelId(Level level) {
        return level.m_46472_().m_135782_().toString();
    }
}
