/*
 * Builds a server-side text display entity, keeps its look in fields set by chained setters, and
 * writes those fields into an NBT compound that is loaded into that same entity each time apply
 * runs. build must succeed first: apply returns early while source is null, and the spawn packets
 * are made from that entity under the virtual id.
 */
package dev.ixbetor.npc.entity;

import com.mojang.math.Transformation;

import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.skin.SkinData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a virtual {@link Display.TextDisplay}. {@link #build} creates the
 * entity once, and {@link #apply} re-serializes the current properties into
 * the existing entity instance (via {@code load}) whenever any of them change.
 *
 * <p>The spawn packets carry the entity's metadata, including the
 * {@link #transformationTag()} scale, so a non-default {@code scale} takes
 * effect from the very first spawn.
 */
public final class HologramVisual extends NpcVisual {

    private Component text = Component.m_237119_();
    private float scale = 1f;
    private float viewRange = 1f;
    /**
     * Packed ARGB, as the setter's parameter name says: alpha 0x40 (64 of 255) over black.
     */
    private int backgroundColor = 0x40000000;
    private boolean shadow;
    private boolean seeThrough;
    private int textOpacity = 0xFF; // 255 = fully opaque

    public HologramVisual text(Component text) { this.text = text == null ? Component.m_237119_() : text; return this; }
    /**
     * Zero or negative values fall back to 1, so scale(0) and scale(-3) both store 1f; viewRange
     * below follows the same rule.
     */
    public HologramVisual scale(float scale) { this.scale = scale <= 0 ? 1f : scale; return this; }
    public HologramVisual viewRange(float viewRange) { this.viewRange = viewRange <= 0 ? 1f : viewRange; return this; }
    public HologramVisual backgroundColor(int argb) { this.backgroundColor = argb; return this; }
    public HologramVisual shadow(boolean shadow) { this.shadow = shadow; return this; }
    public HologramVisual seeThrough(boolean seeThrough) { this.seeThrough = seeThrough; return this; }

    /**
     * Text opacity, clamped to 0-255 (255 = fully opaque, the default). Takes
     * effect on the next {@code apply()} call.
     */
    public HologramVisual textOpacity(int textOpacity) { this.textOpacity = Math.max(0, Math.min(255, textOpacity)); return this; }

    public int textOpacity() { return textOpacity; }

    @Override
    public boolean build(ServerLevel level, NpcData npc, SkinData skin) {
        Display.TextDisplay display = EntityType.f_268607_.m_20615_(level);
        // A null entity means the type could not be created here; build then reports failure and
        // source stays unset.
        if (display == null) return false;
        display.m_20234_(entityId());
        // A fresh random UUID on each build, unlike MobVisual, which takes the NPC's UUID.
        display.m_20084_(UUID.randomUUID());
        this.source = display;
        // Runs after source is set, since apply does nothing while source is null.
        apply();
        return true;
    }

    /** Pushes the current text/scale/background/shadow/seeThrough into the entity. */
    public void apply() {
        if (source == null) return;
        CompoundTag compound = new CompoundTag();
        compound.m_128359_("text", Component.Serializer.m_130703_(text));
        compound.m_128405_("line_width", 240);
        compound.m_128405_("background", backgroundColor);
        // Stored as a signed byte: 255 becomes -1, 200 becomes -56, and values up to 127 pass
        // unchanged.
        compound.m_128344_("text_opacity", (byte) (textOpacity > 127 ? textOpacity - 256 : textOpacity));
        compound.m_128379_("shadow", shadow);
        compound.m_128379_("see_through", seeThrough);
        compound.m_128359_("alignment", "center");
        compound.m_128359_("billboard", "center");
        compound.m_128350_("view_range", viewRange);
        compound.m_128350_("shadow_radius", 0f);
        compound.m_128350_("shadow_strength", 0f);
        compound.m_128405_("interpolation_duration", 0);
        // If encoding gives no result, the key is left out and the compound carries no
        // transformation.
        transformationTag().ifPresent(tag -> compound.m_128365_("transformation", tag));
        // Position is read before the load and written back after it, and the virtual id is set
        // again, so reloading the look leaves the entity where place put it and addressed by
        // entityId.
        double x = source.m_20185_(), y = source.m_20186_(), z = source.m_20189_();
        source.m_20258_(compound);
        source.m_6034_(x, y, z);
        source.m_20234_(entityId());
    }

    private Optional<Tag> transformationTag() {
        // Uniform scale with zero translation and identity rotations: scale 2 gives a (2, 2, 2)
        // scale vector.
        Transformation transformation = new Transformation(
                new Vector3f(0, 0, 0),
                new Quaternionf(),
                new Vector3f(scale, scale, scale),
                new Quaternionf());
        return Transformation.f_268620_
                .encodeStart(NbtOps.f_128958_, transformation)
                .result();
    }

    @Override public String teamMember() { return source != null ? source.m_20149_() : ""; }

    @Override
    public List<Packet<?>> spawnPackets() {
        // Add-entity first, then metadata; list drops any null packet.
        return list(
                new ClientboundAddEntityPacket(source),
                metadataPacket());
    }
}
