// Stand-in for Minecraft 1.20.1 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/** The game's registries, with a handful of entity types, items and sounds. */
public final class BuiltInRegistries {
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(ResourceKey.createRegistryKey("entity_type"));
    /** SOUND_EVENT */
    public static final Registry<SoundEvent> f_256894_ = new Registry<>(Registries.f_256840_);
    /** ITEM */
    public static final Registry<Item> f_257033_ = new Registry<>(ResourceKey.createRegistryKey("item"));

    static {
        for (String item : new String[] {"air", "stick", "bread", "apple", "golden_apple", "emerald", "diamond",
                "iron_sword", "diamond_sword", "bow", "shield", "iron_helmet", "diamond_helmet",
                "diamond_chestplate", "diamond_leggings", "diamond_boots", "lantern", "book"}) {
            f_257033_.register(item, new Item());
        }
        for (String sound : new String[] {"entity.villager.ambient", "entity.villager.yes", "entity.villager.no",
                "entity.experience_orb.pickup", "entity.player.levelup", "block.note_block.bell", "ui.button.click"}) {
            f_256894_.register(sound, new SoundEvent(sound));
        }
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {}
}
