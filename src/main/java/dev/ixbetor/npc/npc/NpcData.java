/*
 * Holds all editable state of one NPC as public mutable fields with defaults. normalise repairs
 * the fields in place: it replaces null or invalid values with defaults, drops list entries that
 * lack required parts and clamps numeric ranges. The lookup helpers and copy rely on the non-null
 * fields that normalise guarantees.
 */
package dev.ixbetor.npc.npc;

import dev.ixbetor.npc.npc.action.NpcAction;
import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.dialog.Dialog;
import dev.ixbetor.npc.npc.message.MessageTrigger;
import dev.ixbetor.npc.npc.message.NpcMessage;
import dev.ixbetor.npc.npc.pose.NpcPose;
import dev.ixbetor.npc.npc.pose.PoseDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Raw, mutable NPC data.
 * <p>
 * {@link #normalise()} coerces loosely-typed input into a valid state,
 * so the rest of the mod can assume well-formed fields.
 */
public final class NpcData {

    // identity
    public String id = "";
    /**
     * Random for each new instance; normalise regenerates it only when empty and otherwise
     * rewrites it in canonical form.
     */
    public String uuid = UUID.randomUUID().toString();

    // placement
    public NpcType type = NpcType.PLAYER;
    public String entityType = "minecraft:villager";
    public String world = "minecraft:overworld";
    public double x, y, z;
    public float yaw, pitch;

    // appearance
    public NpcSkinRef skin = new NpcSkinRef();
    public String displayName = "";
    public NpcPose pose = NpcPose.STANDING;
    public PoseDefinition customPose = new PoseDefinition();
    public AnimationType idleAnimation = AnimationType.NONE;
    public AnimationType interactAnimation = AnimationType.NONE;

    // behaviour
    public boolean lookAtPlayer = false;
    public double lookDistance = 8;
    public boolean lookHeadOnly = true;
    public NpcSettings settings = new NpcSettings();

    // nameplate
    public NpcNameplate nameplate = new NpcNameplate();

    // interaction
    public double interactionRadius = 4.0D;
    public List<NpcMessage> messages = new ArrayList<>();
    public List<NpcAction> actions = new ArrayList<>();
    public List<Dialog> dialogs = new ArrayList<>();
    public String startDialog = ""; // id of the dialog to open first ("" = none)

    // misc
    public String notes = "";
    /**
     * The only collection normalise does not null-check; copy skips it when null.
     */
    public Map<String, String> equipment = new LinkedHashMap<>();
    /**
     * Both are stamped at construction; copy carries over the source's values instead of new
     * times.
     */
    public long createdAt = System.currentTimeMillis();
    public long updatedAt = System.currentTimeMillis();

    /** Lower-case, trim and strip characters outside {@code [a-z0-9_-]}. */
    public static String normaliseId(String raw) {
        if (raw == null) return "";
        // Example: " My NPC-1!" trims to "My NPC-1!", lower-cases to "my npc-1!", then loses the
        // space and the ! to give "my npc-1"; null yields "".
        return raw.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "");
    }

    /** Coerce every field into a valid value. */
    public NpcData normalise() {
        // id is normalised first because the UUID fallback below hashes it.
        id = normaliseId(id);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
        } else {
            try {
                uuid = UUID.fromString(uuid).toString();
            } catch (IllegalArgumentException e) {
                // An unparseable value becomes a name-based UUID of the prefix plus id, so any bad
                // value for a given id maps to the same UUID each time.
                uuid = UUID.nameUUIDFromBytes(("yurussnpc:" + id).getBytes()).toString(); // deterministic fallback
            }
        }

        if (type == null) type = NpcType.PLAYER;
        if (entityType == null || entityType.isBlank()) entityType = "minecraft:villager";
        if (world == null || world.isBlank()) world = "minecraft:overworld";

        if (skin == null) skin = new NpcSkinRef();
        if (displayName == null) displayName = "";
        if (pose == null) pose = NpcPose.STANDING;
        // Runs after pose is defaulted, so a missing custom pose is rebuilt from the effective
        // pose.
        if (customPose == null) customPose = PoseDefinition.forPose(pose);
        if (idleAnimation == null) idleAnimation = AnimationType.NONE;
        if (interactAnimation == null) interactAnimation = AnimationType.NONE;

        if (settings == null) settings = new NpcSettings();
        if (settings.glowColor == null) settings.glowColor = "";

        if (nameplate == null) nameplate = new NpcNameplate();
        if (nameplate.text == null) nameplate.text = "";

        if (messages == null) messages = new ArrayList<>();
        // Messages lacking a trigger, mode or text are removed outright; the rest only get
        // animation and sound defaults.
        messages.removeIf(m -> m == null || m.trigger == null || m.mode == null || m.text == null);
        for (NpcMessage m : messages) {
            if (m.animation == null) m.animation = AnimationType.NONE;
            if (m.sound == null) m.sound = "";
        }

        if (actions == null) actions = new ArrayList<>();
        actions.removeIf(a -> a == null || a.trigger == null || a.type == null || a.value == null);
        // Clamps to 0..4: for example, 7 becomes 4 and -1 becomes 0.
        for (NpcAction a : actions) a.permissionLevel = Math.max(0, Math.min(4, a.permissionLevel));

        if (dialogs == null) dialogs = new ArrayList<>();
        // Dialogs without a usable id are dropped because dialog() calls equalsIgnoreCase on the
        // id; options with no label are removed from the kept dialogs.
        dialogs.removeIf(d -> d == null || d.id == null || d.id.isBlank());
        for (Dialog d : dialogs) {
            if (d.text == null) d.text = "";
            if (d.options == null) d.options = new ArrayList<>();
            d.options.removeIf(o -> o == null || o.label == null);
        }
        if (startDialog == null) startDialog = "";

        if (notes == null) notes = "";
        // Zero or negative distances fall back to the field defaults of 4 and 8.
        if (interactionRadius <= 0) interactionRadius = 4.0D;
        if (lookDistance <= 0) lookDistance = 8.0D;
        // Yaw is wrapped into [-180, 180] and pitch clamped to [-90, 90]: yaw 450 becomes 90 and
        // pitch 120 becomes 90.
        yaw = wrapDegrees(yaw);
        pitch = Math.max(-90f, Math.min(90f, pitch));
        settings.skinLayers = Math.max(0, Math.min(127, settings.skinLayers));
        return this;
    }

    /**
     * Throws IllegalArgumentException when uuid does not parse; after normalise it always parses.
     */
    public UUID uuidValue() {
        return UUID.fromString(uuid);
    }

    /**
     * Case-insensitive lookup; a null or empty id gives null, and with duplicate ids the first in
     * list order wins.
     */
    public Dialog dialog(String dialogId) {
        if (dialogId == null || dialogId.isEmpty()) return null;
        for (Dialog d : dialogs) if (d.id.equalsIgnoreCase(dialogId)) return d;
        return null;
    }

    /**
     * Builds a new list in stored order, empty when nothing matches; its entries are the same
     * objects, not copies.
     */
    public List<NpcMessage> messagesFor(MessageTrigger trigger) {
        List<NpcMessage> out = new ArrayList<>();
        for (NpcMessage m : messages) if (m.trigger == trigger) out.add(m);
        return out;
    }

    /**
     * Same filtering as messagesFor, applied to actions.
     */
    public List<NpcAction> actionsFor(MessageTrigger trigger) {
        List<NpcAction> out = new ArrayList<>();
        for (NpcAction a : actions) if (a.trigger == trigger) out.add(a);
        return out;
    }

    /**
     * Deep copy through each nested object's own copy method. skin, customPose, settings,
     * nameplate and all three lists must be non-null, as normalise leaves them. A null equipment
     * leaves the copy's fresh empty map.
     */
    public NpcData copy() {
        NpcData c = new NpcData();
        c.id = id;
        c.uuid = uuid;
        c.type = type;
        c.entityType = entityType;
        c.world = world;
        c.x = x; c.y = y; c.z = z; c.yaw = yaw; c.pitch = pitch;
        c.skin = skin.copy();
        c.displayName = displayName;
        c.pose = pose;
        c.customPose = customPose.copy();
        c.idleAnimation = idleAnimation;
        c.interactAnimation = interactAnimation;
        c.lookAtPlayer = lookAtPlayer;
        c.lookDistance = lookDistance;
        c.lookHeadOnly = lookHeadOnly;
        c.settings = settings.copy();
        c.nameplate = nameplate.copy();
        c.interactionRadius = interactionRadius;
        c.messages = new ArrayList<>();
        for (NpcMessage m : messages) c.messages.add(m.copy());
        c.actions = new ArrayList<>();
        for (NpcAction a : actions) c.actions.add(a.copy());
        c.dialogs = new ArrayList<>();
        for (Dialog d : dialogs) c.dialogs.add(d.copy());
        c.startDialog = startDialog;
        c.notes = notes;
        if (equipment != null) c.equipment = new LinkedHashMap<>(equipment);
        c.createdAt = createdAt;
        c.updatedAt = updatedAt;
        return c;
    }

    /**
     * Java's remainder keeps the sign, then one shift by 360 is applied: 270 stays 270 and becomes
     * -90; -270 becomes 90; exactly 180 or -180 is kept.
     */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360f;
        if (wrapped > 180f) wrapped -= 360f;
        if (wrapped < -180f) wrapped += 360f;
        return wrapped;
    }
}
