/*
 * Holds the Brigadier tab-completion providers for /npc arguments. Each provider builds its
 * candidate strings when a suggestion is requested, from enum constants, registries, fixed lists
 * or live NPC data, and passes them with the builder to SharedSuggestionProvider. Enum-based
 * providers go through names(), which lowercases constant names. DIALOG_IDS reads the id argument
 * the player has already typed to look up that NPC's runtime.
 */
package dev.ixbetor.npc.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.ixbetor.npc.entity.NpcTeams;
import dev.ixbetor.npc.npc.NpcSettings;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.action.ActionType;
import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.dialog.Dialog;
import dev.ixbetor.npc.npc.message.MessageMode;
import dev.ixbetor.npc.npc.message.MessageTrigger;
import dev.ixbetor.npc.npc.pose.NpcPose;
import dev.ixbetor.npc.npc.pose.PoseDefinition;
import dev.ixbetor.npc.service.NpcRuntime;
import dev.ixbetor.npc.service.NpcService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tab-completion providers for {@code /npc} (Brigadier).
 */
public final class Suggestions {

    /**
     * Private constructor, because the class only holds static providers.
     */
    private Suggestions() {}

    /** All NPC ids. */
    public static final SuggestionProvider<CommandSourceStack> NPC_IDS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(NpcService.ids(), builder);

    /** NPC entity types. */
    public static final SuggestionProvider<CommandSourceStack> TYPES = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(names(NpcType.values()), builder);

    /** Poses. */
    public static final SuggestionProvider<CommandSourceStack> POSES = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(names(NpcPose.values()), builder);

    /** Animation types. */
    public static final SuggestionProvider<CommandSourceStack> ANIMATIONS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(names(AnimationType.values()), builder);

    /** Animations usable as the idle loop, plus {@code none}. */
    public static final SuggestionProvider<CommandSourceStack> IDLE_ANIMATIONS = (ctx, builder) -> {
        // Keeps NONE plus every type whose idleCapable() is true, so animations that cannot idle
        // are not offered.
        List<String> values = new ArrayList<>();
        for (AnimationType t : AnimationType.values()) {
            if (t == AnimationType.NONE || t.idleCapable()) {
                // Uses id() rather than the lowercased enum name that ANIMATIONS offers.
                values.add(t.id());
            }
        }
        return SharedSuggestionProvider.m_82970_(values, builder);
    };

    /** Message triggers. */
    public static final SuggestionProvider<CommandSourceStack> TRIGGERS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(names(MessageTrigger.values()), builder);

    /** Message modes. */
    public static final SuggestionProvider<CommandSourceStack> MODES = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(names(MessageMode.values()), builder);

    /** Action types. */
    public static final SuggestionProvider<CommandSourceStack> ACTION_TYPES = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(names(ActionType.values()), builder);

    /** Settings flag names. */
    public static final SuggestionProvider<CommandSourceStack> FLAGS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(List.of(NpcSettings.flagNames()), builder);

    /** Pose definition fields. */
    public static final SuggestionProvider<CommandSourceStack> POSE_FIELDS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(new PoseDefinition().asMap().keySet(), builder);

    /** Equipment slots. */
    public static final SuggestionProvider<CommandSourceStack> EQUIP_SLOTS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(Arrays.stream(EquipmentSlot.values())
                    .map(EquipmentSlot::m_20751_).toList(), builder);

    /** Item ids for equipment (plus {@code none}). */
    public static final SuggestionProvider<CommandSourceStack> EQUIP_ITEMS = (ctx, builder) -> {
        // none is suggested directly on the builder before the item registry keys are added, so it
        // appears alongside them. The keys are ResourceLocations, which is why a different helper
        // than the string lists is used.
        builder.suggest("none");
        return SharedSuggestionProvider.m_82926_(ForgeRegistries.ITEMS.getKeys(), builder);
    };

    /** Glow colors. */
    public static final SuggestionProvider<CommandSourceStack> GLOW_COLORS = (ctx, builder) -> {
        // Copied into a new list so that inserting at index 0 does not modify the list returned by
        // colorNames(), and so that none comes first.
        List<String> colors = new ArrayList<>(NpcTeams.colorNames());
        colors.add(0, "none");
        return SharedSuggestionProvider.m_82970_(colors, builder);
    };

    /** Registered entity type ids, minus the player type. */
    public static final SuggestionProvider<CommandSourceStack> ENTITY_TYPES = (ctx, builder) ->
            SharedSuggestionProvider.m_82926_(BuiltInRegistries.f_256780_.m_6566_().stream()
                    .filter(k -> BuiltInRegistries.f_256780_.m_7745_(k) != EntityType.f_20532_)
                    .toList(), builder);

    /** {@code setnameplate} field keys. */
    public static final SuggestionProvider<CommandSourceStack> NAMEPLATE_FIELDS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(List.of("visible", "height", "scale", "viewrange",
                    "shadow", "seethrough", "background", "text"), builder);

    /** Dialog ids of the NPC named by the {@code id} argument. */
    public static final SuggestionProvider<CommandSourceStack> DIALOG_IDS = (ctx, builder) -> {
        // Stays empty when the id argument is absent or its lookup throws.
        List<String> ids = new ArrayList<>();
        var rt = runtimeFrom(ctx);
        if (rt != null) {
            // One suggestion per dialog of that NPC, in list order, taken from each dialog's id
            // field.
            for (Dialog d : rt.data().dialogs) {
                ids.add(d.id);
            }
        }
        return SharedSuggestionProvider.m_82970_(ids, builder);
    };

    /**
     * Brigadier's getArgument throws when the context has no argument named id. Any exception here
     * becomes null, so a failed lookup cannot abort the suggestion request.
     */
    private static NpcRuntime runtimeFrom(CommandContext<CommandSourceStack> ctx) {
        try {
            // The raw string is passed exactly as typed, and matching it against stored ids is
            // left to NpcService.get.
            return NpcService.get(ctx.getArgument("id", String.class));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lowercases with Locale.ROOT so results do not depend on the server's default locale. For
     * example, a constant FOO_BAR becomes foo_bar, and the list keeps enum declaration order.
     */
    private static List<String> names(Enum<?>[] values) {
        List<String> list = new ArrayList<>(values.length);
        for (Enum<?> v : values) {
            list.add(v.name().toLowerCase(Locale.ROOT));
        }
        return list;
    }
}
