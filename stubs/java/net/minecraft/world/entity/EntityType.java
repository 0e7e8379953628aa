// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A registered kind of entity and how to create one. */
public class EntityType<T extends Entity> {

    /** PLAYER: players join; they are never created from their type. */
    public static final EntityType<Player> f_20532_ = register("player", null);
    /** ARMOR_STAND */
    public static final EntityType<ArmorStand> f_20529_ = register("armor_stand", ArmorStand::new);
    /** TEXT_DISPLAY */
    public static final EntityType<Display.TextDisplay> f_268607_ = register("text_display", Display.TextDisplay::new);

    static {
        for (String mob : new String[] {"villager", "zombie", "skeleton", "creeper", "cow", "pig", "sheep",
                "iron_golem", "wolf", "cat", "wandering_trader"}) {
            register(mob, Mob::new);
        }
    }

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.f_256780_.register(id, new EntityType<>(factory));
    }

    /** Makes sure the types above are registered. */
    public static void bootstrap() { }

    /** byString */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.f_256780_.m_7745_(location));
    }

    /** create: null for a type that can't be created this way. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.f_256780_.getKey(this)); }
}
