/*
 * Registers two Brigadier command roots on Forge's RegisterCommandsEvent: /npc, for creating,
 * placing, styling and scripting NPCs, and /npcdialog, for choosing dialog options. Most handlers
 * follow one path: look the NPC up with NpcService.require, change the NpcData held by its
 * NpcRuntime, call NpcService.commit, then reply through success. Most handler bodies run inside
 * guarded, which turns a ValidationException into a red message and a result of 0, and logs any
 * other exception. Replies are built from Component pieces styled with ChatFormatting, mostly
 * through the shared helpers highlight, field and success.
 */
package dev.ixbetor.npc.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.ixbetor.npc.IxbetorNPC;
import dev.ixbetor.npc.config.ModConfig;
import dev.ixbetor.npc.entity.NpcVisual;
import dev.ixbetor.npc.npc.NpcData;
import dev.ixbetor.npc.npc.NpcNameplate;
import dev.ixbetor.npc.npc.NpcSettings;
import dev.ixbetor.npc.npc.NpcType;
import dev.ixbetor.npc.npc.action.ActionType;
import dev.ixbetor.npc.npc.action.NpcAction;
import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.dialog.Dialog;
import dev.ixbetor.npc.npc.dialog.DialogOption;
import dev.ixbetor.npc.npc.message.MessageMode;
import dev.ixbetor.npc.npc.message.MessageTrigger;
import dev.ixbetor.npc.npc.message.NpcMessage;
import dev.ixbetor.npc.npc.pose.NpcPose;
import dev.ixbetor.npc.npc.pose.PoseDefinition;
import dev.ixbetor.npc.service.DialogService;
import dev.ixbetor.npc.service.MessageDispatcher;
import dev.ixbetor.npc.service.NpcRuntime;
import dev.ixbetor.npc.service.NpcService;
import dev.ixbetor.npc.service.NpcValidator;
import dev.ixbetor.npc.service.ValidationException;
import dev.ixbetor.npc.util.TextUtil;
import dev.ixbetor.npc.web.WebServer;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Registers and implements the {@code /npc} command tree. */
public final class NpcCommand {

    /**
     * Static-only holder for the command tree and its handlers; the private constructor keeps it
     * from being instantiated.
     */
    private NpcCommand() {
    }

    /**
     * Runs on Forge's RegisterCommandsEvent and adds both command roots to the dispatcher that the
     * event carries.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(build());
        // The dialog reply root is registered on its own, so it does not inherit the EDIT
        // requirement of the /npc root and senders without edit rights can still run it.
        event.getDispatcher().register(buildDialogResponse());
        IxbetorNPC.logger().info("[ixbetorNPC] Registered /npc commands");
    }

    // ----------------------------------------------------------------------
    //  Command tree
    // ----------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Root of /npc. Its requirement gates the whole tree, so a sender reaches a subcommand
        // such as create or remove only by passing EDIT and then that subcommand's own CREATE,
        // DELETE, RELOAD or WEB check. Optional trailing arguments work by nesting each one under
        // the previous one, each with its own executes. So /npc create a player Steve "Bob" 1 64 1
        // 90 works, but yaw cannot be given without a position, nor pitch without yaw. Values left
        // out reach createPlayer and createMob as null. The edit subcommand runs the same handler
        // as info.
        return Commands.m_82127_("npc")
            .requires(s -> Permissions.has(s, Permissions.EDIT))
            .executes(ctx -> help(ctx.getSource()))
            .then(Commands.m_82127_("help").executes(ctx -> help(ctx.getSource())))

            // ---- create / remove / clone / list / info / edit -----------
            .then(Commands.m_82127_("create").requires(s -> Permissions.has(s, Permissions.CREATE))
                .then(Commands.m_82129_("id", StringArgumentType.word())
                    .then(Commands.m_82127_("player")
                        .then(Commands.m_82129_("skin", StringArgumentType.word())
                            .then(Commands.m_82129_("displayName", StringArgumentType.string())
                                .executes(ctx -> createPlayer(ctx, null, null, null))
                                .then(Commands.m_82129_("position", Vec3Argument.m_120841_())
                                    .executes(ctx -> createPlayer(ctx,
                                        Vec3Argument.m_120844_(ctx, "position"), null, null))
                                    .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg(-180, 180))
                                        .executes(ctx -> createPlayer(ctx,
                                            Vec3Argument.m_120844_(ctx, "position"),
                                            FloatArgumentType.getFloat(ctx, "yaw"), null))
                                        .then(Commands.m_82129_("pitch",
                                                FloatArgumentType.floatArg(-90, 90))
                                            .executes(ctx -> createPlayer(ctx,
                                                Vec3Argument.m_120844_(ctx, "position"),
                                                FloatArgumentType.getFloat(ctx, "yaw"),
                                                FloatArgumentType.getFloat(ctx, "pitch")))))))))
                    .then(Commands.m_82127_("mob")
                        .then(Commands.m_82129_("entityType", ResourceLocationArgument.m_106984_())
                            .suggests(Suggestions.ENTITY_TYPES)
                            .then(Commands.m_82129_("displayName", StringArgumentType.string())
                                .executes(ctx -> createMob(ctx, null, null, null))
                                .then(Commands.m_82129_("position", Vec3Argument.m_120841_())
                                    .executes(ctx -> createMob(ctx,
                                        Vec3Argument.m_120844_(ctx, "position"), null, null))
                                    .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg(-180, 180))
                                        .executes(ctx -> createMob(ctx,
                                            Vec3Argument.m_120844_(ctx, "position"),
                                            FloatArgumentType.getFloat(ctx, "yaw"), null))
                                        .then(Commands.m_82129_("pitch",
                                                FloatArgumentType.floatArg(-90, 90))
                                            .executes(ctx -> createMob(ctx,
                                                Vec3Argument.m_120844_(ctx, "position"),
                                                FloatArgumentType.getFloat(ctx, "yaw"),
                                                FloatArgumentType.getFloat(ctx, "pitch")))))))))))

            .then(Commands.m_82127_("remove").requires(s -> Permissions.has(s, Permissions.DELETE))
                .then(idArg().executes(NpcCommand::remove)))
            .then(Commands.m_82127_("clone").requires(s -> Permissions.has(s, Permissions.CREATE))
                .then(idArg()
                    .then(Commands.m_82129_("newId", StringArgumentType.word())
                        .executes(NpcCommand::clone))))
            .then(Commands.m_82127_("list")
                .executes(ctx -> list(ctx, null))
                .then(Commands.m_82129_("world", DimensionArgument.m_88805_())
                    .executes(ctx -> list(ctx, DimensionArgument.m_88808_(ctx, "world")))))
            .then(Commands.m_82127_("info").then(idArg().executes(NpcCommand::info)))
            .then(Commands.m_82127_("edit").then(idArg().executes(NpcCommand::info)))
            .then(Commands.m_82127_("enable").then(idArg().executes(ctx -> setEnabled(ctx, true))))
            .then(Commands.m_82127_("disable").then(idArg().executes(ctx -> setEnabled(ctx, false))))
            .then(Commands.m_82127_("reload").requires(s -> Permissions.has(s, Permissions.RELOAD))
                .executes(NpcCommand::reload))
            .then(Commands.m_82127_("web").requires(s -> Permissions.has(s, Permissions.WEB))
                .executes(NpcCommand::web))
            .then(Commands.m_82127_("types").executes(NpcCommand::types))

            // ---- placement ----------------------------------------------
            .then(Commands.m_82127_("move").then(idArg()
                .then(Commands.m_82129_("position", Vec3Argument.m_120841_())
                    .executes(NpcCommand::move))))
            .then(Commands.m_82127_("movehere").then(idArg().executes(NpcCommand::moveHere)))
            .then(Commands.m_82127_("rotate").then(idArg()
                .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg(-180, 180))
                    .executes(ctx -> rotate(ctx, FloatArgumentType.getFloat(ctx, "yaw"), null))
                    .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(-90, 90))
                        .executes(ctx -> rotate(ctx,
                            FloatArgumentType.getFloat(ctx, "yaw"),
                            FloatArgumentType.getFloat(ctx, "pitch")))))))
            .then(Commands.m_82127_("world").then(idArg()
                .then(Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                    .executes(NpcCommand::setWorld))))
            .then(Commands.m_82127_("teleport").then(idArg().executes(NpcCommand::teleportToNpc)))

            // ---- skin / name --------------------------------------------
            .then(Commands.m_82127_("skin").then(idArg()
                .then(Commands.m_82129_("username", StringArgumentType.word())
                    .executes(NpcCommand::setSkin))))
            .then(Commands.m_82127_("name").then(idArg()
                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                    .executes(NpcCommand::setName))))

            // ---- pose ----------------------------------------------------
            .then(Commands.m_82127_("pose").then(idArg()
                .then(Commands.m_82129_("pose", StringArgumentType.word())
                    .suggests(Suggestions.POSES)
                    .executes(NpcCommand::setPose))
                .then(Commands.m_82127_("custom")
                    .then(Commands.m_82129_("field", StringArgumentType.word())
                        .suggests(Suggestions.POSE_FIELDS)
                        .then(Commands.m_82129_("value", FloatArgumentType.floatArg(-180, 180))
                            .executes(NpcCommand::setPoseField))))))

            // ---- equipment ----------------------------------------------
            .then(Commands.m_82127_("equip").then(idArg()
                .then(Commands.m_82129_("slot", StringArgumentType.word())
                    .suggests(Suggestions.EQUIP_SLOTS)
                    .then(Commands.m_82129_("item", StringArgumentType.greedyString())
                        .suggests(Suggestions.EQUIP_ITEMS)
                        .executes(NpcCommand::setEquipment)))))

            // ---- appearance ---------------------------------------------
            .then(Commands.m_82127_("glow").then(idArg()
                .then(Commands.m_82129_("color", StringArgumentType.word())
                    .suggests(Suggestions.GLOW_COLORS)
                    .executes(NpcCommand::setGlow))))
            .then(Commands.m_82127_("set").then(idArg()
                .then(Commands.m_82129_("flag", StringArgumentType.word())
                    .suggests(Suggestions.FLAGS)
                    .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(NpcCommand::setFlag)))))
            .then(Commands.m_82127_("nameplate").then(idArg()
                .then(Commands.m_82129_("field", StringArgumentType.word())
                    .suggests(Suggestions.NAMEPLATE_FIELDS)
                    .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                        .executes(NpcCommand::setNameplate)))))

            // ---- behaviour ----------------------------------------------
            .then(Commands.m_82127_("radius").then(idArg()
                .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.5, 64))
                    .executes(NpcCommand::setRadius))))
            .then(Commands.m_82127_("lookat").then(idArg()
                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                    .executes(ctx -> setLookAt(ctx, null, null))
                    .then(Commands.m_82129_("distance", DoubleArgumentType.doubleArg(1, 128))
                        .executes(ctx -> setLookAt(ctx,
                            DoubleArgumentType.getDouble(ctx, "distance"), null))
                        .then(Commands.m_82129_("headOnly", BoolArgumentType.bool())
                            .executes(ctx -> setLookAt(ctx,
                                DoubleArgumentType.getDouble(ctx, "distance"),
                                BoolArgumentType.getBool(ctx, "headOnly"))))))))

            // ---- animation ----------------------------------------------
            .then(Commands.m_82127_("animation").then(idArg()
                .then(Commands.m_82129_("animation", StringArgumentType.word())
                    .suggests(Suggestions.ANIMATIONS)
                    .executes(ctx -> playAnimation(ctx, null))
                    .then(Commands.m_82129_("durationMs", IntegerArgumentType.integer(50, 600000))
                        .executes(ctx -> playAnimation(ctx,
                            IntegerArgumentType.getInteger(ctx, "durationMs")))))))
            .then(Commands.m_82127_("idle").then(idArg()
                .then(Commands.m_82129_("animation", StringArgumentType.word())
                    .suggests(Suggestions.IDLE_ANIMATIONS)
                    .executes(NpcCommand::setIdleAnimation))))
            .then(Commands.m_82127_("interactanim").then(idArg()
                .then(Commands.m_82129_("animation", StringArgumentType.word())
                    .suggests(Suggestions.ANIMATIONS)
                    .executes(NpcCommand::setInteractAnimation))))

            // ---- messages -----------------------------------------------
            .then(Commands.m_82127_("message")
                .then(Commands.m_82127_("add").then(idArg()
                    .then(Commands.m_82129_("trigger", StringArgumentType.word())
                        .suggests(Suggestions.TRIGGERS)
                        .then(Commands.m_82129_("mode", StringArgumentType.word())
                            .suggests(Suggestions.MODES)
                            .then(Commands.m_82129_("durationMs",
                                    IntegerArgumentType.integer(250, 600000))
                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                    .executes(NpcCommand::addMessage)))))))
                .then(Commands.m_82127_("list").then(idArg().executes(NpcCommand::listMessages)))
                .then(Commands.m_82127_("remove").then(idArg()
                    .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                        .executes(NpcCommand::removeMessage))))
                .then(Commands.m_82127_("clear").then(idArg().executes(NpcCommand::clearMessages))))
            .then(Commands.m_82127_("say").then(idArg()
                .then(Commands.m_82129_("mode", StringArgumentType.word()).suggests(Suggestions.MODES)
                    .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                        .executes(NpcCommand::say)))))

            // ---- actions ------------------------------------------------
            .then(Commands.m_82127_("action")
                .then(Commands.m_82127_("add").then(idArg()
                    .then(Commands.m_82129_("trigger", StringArgumentType.word())
                        .suggests(Suggestions.TRIGGERS)
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                            .suggests(Suggestions.ACTION_TYPES)
                            .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                .executes(NpcCommand::addAction))))))
                .then(Commands.m_82127_("list").then(idArg().executes(NpcCommand::listActions)))
                .then(Commands.m_82127_("remove").then(idArg()
                    .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                        .executes(NpcCommand::removeAction))))
                .then(Commands.m_82127_("cooldown").then(idArg()
                    .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 86400))
                            .executes(NpcCommand::setActionCooldown))))))

            // ---- dialogs -------------------------------------------------
            .then(Commands.m_82127_("dialog")
                .then(Commands.m_82127_("add").then(idArg()
                    .then(Commands.m_82129_("dialogId", StringArgumentType.word())
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                            .executes(NpcCommand::addDialog)))))
                .then(Commands.m_82127_("option").then(idArg()
                    .then(Commands.m_82129_("dialogId", StringArgumentType.word())
                        .suggests(Suggestions.DIALOG_IDS)
                        .then(Commands.m_82129_("next", StringArgumentType.word())
                            .suggests(Suggestions.DIALOG_IDS)
                            .then(Commands.m_82129_("label", StringArgumentType.greedyString())
                                .executes(NpcCommand::addDialogOption))))))
                .then(Commands.m_82127_("start").then(idArg()
                    .then(Commands.m_82129_("dialogId", StringArgumentType.word())
                        .suggests(Suggestions.DIALOG_IDS)
                        .executes(NpcCommand::setStartDialog))))
                .then(Commands.m_82127_("list").then(idArg().executes(NpcCommand::listDialogs)))
                .then(Commands.m_82127_("remove").then(idArg()
                    .then(Commands.m_82129_("dialogId", StringArgumentType.word())
                        .suggests(Suggestions.DIALOG_IDS)
                        .executes(NpcCommand::removeDialog))))
                .then(Commands.m_82127_("open").then(idArg()
                    .then(Commands.m_82129_("dialogId", StringArgumentType.word())
                        .suggests(Suggestions.DIALOG_IDS)
                        .executes(NpcCommand::openDialog))))
            );
    }

    /** Separate command for dialog replies; it has no permission requirement. */
    private static LiteralArgumentBuilder<CommandSourceStack> buildDialogResponse() {
        // Usage is /npcdialog <npc> <dialog> <option>, where option is an index of zero or more.
        // The body is not wrapped in guarded, so an exception thrown by the sender lookup or by
        // DialogService is not turned into a red reply here.
        return Commands.m_82127_("npcdialog")
            .then(Commands.m_82129_("npc", StringArgumentType.word())
                .then(Commands.m_82129_("dialog", StringArgumentType.word())
                    .then(Commands.m_82129_("option", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            // The sender is resolved as a ServerPlayer first; every reply below
                            // goes to this player directly rather than through the command source.
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // Uses NpcService.get rather than require, so an unknown NPC id gives
                            // null instead of an exception; the command then returns 0 without
                            // sending any message.
                            NpcRuntime runtime = NpcService.get(
                                StringArgumentType.getString(ctx, "npc"));
                            if (runtime == null) return 0;
                            // A non-null result from DialogService.respond is shown to the player
                            // in gray; a null result sends nothing.
                            String error = DialogService.respond(runtime, player,
                                StringArgumentType.getString(ctx, "dialog"),
                                IntegerArgumentType.getInteger(ctx, "option"));
                            if (error != null) {
                                player.m_213846_(Component.m_237113_(error)
                                    .m_130940_(ChatFormatting.GRAY));
                            }
                            // Returns 1 even when respond produced an error text, so the result
                            // only tells whether the NPC id was found.
                            return 1;
                        }))));
    }

    /**
     * Shared id argument for the NPC-targeting subcommands: one word, with NPC id suggestions.
     * Suggestions are only hints; handlers still look the typed id up themselves.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> idArg() {
        return Commands.m_82129_("id", StringArgumentType.word()).suggests(Suggestions.NPC_IDS);
    }

    // ----------------------------------------------------------------------
    //  Handlers
    // ----------------------------------------------------------------------

    private static int createPlayer(CommandContext<CommandSourceStack> ctx, Vec3 position,
                                    Float yaw, Float pitch) {
        // Fills the common fields through baseData first, then sets the type to PLAYER and takes
        // the skin username and display name from the arguments. position, yaw and pitch are null
        // when the sender left them out, and baseData then falls back to the sender's own values.
        return guarded(ctx, () -> {
            NpcData data = baseData(ctx, position, yaw, pitch);
            data.type = NpcType.PLAYER;
            data.skin.username = StringArgumentType.getString(ctx, "skin");
            data.displayName = StringArgumentType.getString(ctx, "displayName");

            // refreshSkinAsync takes the runtime returned by create, so the skin refresh can only
            // start once the NPC exists.
            NpcRuntime runtime = NpcService.create(data);
            NpcService.refreshSkinAsync(runtime, true);
            // The display name goes through TextUtil.parse, so its formatting shows in the reply;
            // the id and skin username are shown as plain yellow text.
            success(ctx, Component.m_237113_("Created player NPC ").m_7220_(highlight(data.id))
                .m_7220_(Component.m_237113_(" wearing the skin of ")).m_7220_(highlight(data.skin.username))
                .m_7220_(Component.m_237113_(", shown as "))
                .m_7220_(TextUtil.parse(data.displayName)));
            return 1;
        });
    }

    private static int createMob(CommandContext<CommandSourceStack> ctx, Vec3 position,
                                 Float yaw, Float pitch) {
        // Same flow as createPlayer for a mob NPC, without a skin refresh, and the reply leaves
        // out the display name.
        return guarded(ctx, () -> {
            NpcData data = baseData(ctx, position, yaw, pitch);
            data.type = NpcType.MOB;
            // The entity type is stored as the full string of the parsed resource location, so
            // typing zombie stores minecraft:zombie.
            data.entityType = ResourceLocationArgument.m_107011_(ctx, "entityType").toString();
            data.displayName = StringArgumentType.getString(ctx, "displayName");
            NpcService.create(data);
            success(ctx, Component.m_237113_("Created ").m_7220_(highlight(data.entityType))
                .m_7220_(Component.m_237113_(" NPC ")).m_7220_(highlight(data.id)));
            return 1;
        });
    }

    /**
     * Builds a fresh NpcData with the id passed through NpcData.normaliseId and config defaults
     * for interaction radius, nameplate height and nameplate view range. The world always comes
     * from the sender's level, even when explicit coordinates are given, so coordinates are read
     * in the sender's dimension.
     */
    private static NpcData baseData(CommandContext<CommandSourceStack> ctx, Vec3 position,
                                    Float yaw, Float pitch) {
        CommandSourceStack source = ctx.getSource();
        NpcData data = new NpcData();
        data.id = NpcData.normaliseId(StringArgumentType.getString(ctx, "id"));

        // Without a position argument the NPC is placed at the source's own position, e.g. a
        // sender at 10.5 64 -3.2 gets exactly those coordinates.
        Vec3 pos = position != null ? position : source.m_81371_();
        data.world = NpcValidator.levelId(source.m_81372_());
        data.x = pos.f_82479_;
        data.y = pos.f_82480_;
        data.z = pos.f_82481_;
        // Yaw comes from the explicit argument first, then from the source's entity passed through
        // NpcData.wrapDegrees. When that entity lookup gives null, the NpcData default yaw stays.
        if (yaw != null) {
            data.yaw = yaw;
        } else if (source.m_81373_() != null) {
            data.yaw = NpcData.wrapDegrees(source.m_81373_().m_146908_());
        }
        // Pitch is never taken from the sender; unless it is given explicitly, it keeps the
        // NpcData default.
        if (pitch != null) {
            data.pitch = pitch;
        }
        data.interactionRadius = ModConfig.defaultInteractionRadius();
        data.nameplate.height = ModConfig.defaultNameplateHeight();
        // The config value is narrowed to float by the cast, since viewRange is held as a float.
        data.nameplate.viewRange = (float) ModConfig.defaultNameplateViewRange();
        return data;
    }

    /**
     * Unlike the handlers that go through require, this one normalises the id itself before
     * NpcService.delete, and the reply echoes the normalised form.
     */
    private static int remove(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            String id = NpcData.normaliseId(StringArgumentType.getString(ctx, "id"));
            NpcService.delete(id);
            success(ctx, Component.m_237113_("NPC ").m_7220_(highlight(id))
                .m_7220_(Component.m_237113_(" removed.")));
            return 1;
        });
    }

    /**
     * Both ids are passed to NpcService.clone as typed; the reply reads the id back from the
     * returned copy rather than echoing newId.
     */
    private static int clone(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime copy = NpcService.clone(StringArgumentType.getString(ctx, "id"),
                StringArgumentType.getString(ctx, "newId"));
            success(ctx, Component.m_237113_("Cloned into ").m_7220_(highlight(copy.data().id)));
            return 1;
        });
    }

    private static int list(CommandContext<CommandSourceStack> ctx, ServerLevel world) {
        // Runs without guarded. With a world argument, only NPCs whose stored world id equals
        // NpcValidator.levelId of that level are listed; without it, filter stays null and every
        // NPC passes.
        String filter = world == null ? null : NpcValidator.levelId(world);
        List<NpcRuntime> runtimes = NpcService.all().stream()
            .filter(r -> filter == null || r.data().world.equals(filter))
            .toList();

        // Returns 0 with a gray notice when nothing matches, and otherwise the number of rows
        // listed.
        if (runtimes.isEmpty()) {
            ctx.getSource().m_288197_(
                () -> Component.m_237113_("No NPCs found.").m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }
        ctx.getSource().m_288197_(
            () -> Component.m_237113_(runtimes.size() + " NPC(s):").m_130940_(ChatFormatting.GOLD), false);
        for (NpcRuntime runtime : runtimes) {
            NpcData data = runtime.data();
            // Each row shows id, type id, world, coordinates and an on/off tag from
            // settings.enabled. Coordinates are rounded to one decimal with Locale.ROOT, so the
            // separator is always a dot, e.g. 12.345 shows as 12.3.
            MutableComponent line = Component.m_237113_(" • ").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(highlight(data.id))
                .m_7220_(Component.m_237113_(" " + data.type.id()).m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(" " + data.world).m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_(String.format(Locale.ROOT, " %.1f %.1f %.1f",
                    data.x, data.y, data.z)).m_130940_(ChatFormatting.DARK_AQUA))
                .m_7220_(data.settings.enabled
                    ? Component.m_237113_(" [on]").m_130940_(ChatFormatting.GREEN)
                    : Component.m_237113_(" [off]").m_130940_(ChatFormatting.RED));
            // Clicking an entry suggests its info command.
            MutableComponent clickable = line.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                    "/npc info " + data.id)));
            ctx.getSource().m_288197_(() -> clickable, false);
        }
        return runtimes.size();
    }

    private static int info(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // Prints a gold header, then one labelled line per property through field. It reads
            // only; nothing is committed.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            NpcData data = runtime.data();
            CommandSourceStack source = ctx.getSource();
            source.m_288197_(() -> Component.m_237113_("── NPC " + data.id + " ──")
                .m_130940_(ChatFormatting.GOLD), false);
            field(source, "Display name", TextUtil.parse(data.displayName));
            // Mob NPCs show their entity type in brackets after mob, e.g. mob (minecraft:zombie).
            field(source, "Type", Component.m_237113_(data.type == NpcType.PLAYER
                ? "player" : "mob (" + data.entityType + ")"));
            if (data.type == NpcType.PLAYER) {
                // An empty skin username is shown as (default) rather than a blank value. The skin
                // lines only appear for player NPCs.
                field(source, "Skin username", Component.m_237113_(
                    data.skin.username.isEmpty() ? "(default)" : data.skin.username));
                field(source, "Skin cached", Component.m_237113_(
                    data.skin.hasTexture() ? "yes" : "no"));
            }
            field(source, "World", Component.m_237113_(data.world));
            // Position uses two decimals and rotation one, both with Locale.ROOT, so the output
            // does not depend on the server's locale.
            field(source, "Position", Component.m_237113_(String.format(Locale.ROOT,
                "%.2f %.2f %.2f (yaw %.1f, pitch %.1f)",
                data.x, data.y, data.z, data.yaw, data.pitch)));
            // A pose that is not vanillaSupported gets its vanilla fallback appended, showing what
            // vanilla clients will actually see.
            field(source, "Pose", Component.m_237113_(data.pose.id()
                + (data.pose.vanillaSupported() ? "" : " → renders as " + data.pose.vanillaFallback().id())));
            field(source, "Idle / interact", Component.m_237113_(
                data.idleAnimation.id() + " / " + data.interactAnimation.id()));
            // When looking at players is off, distance and head-only are not shown, even though
            // they stay stored.
            field(source, "Look at player", Component.m_237113_(data.lookAtPlayer
                ? "yes (" + data.lookDistance + " blocks, "
                    + (data.lookHeadOnly ? "head only" : "full body") + ")" : "no"));
            field(source, "Interaction radius",
                Component.m_237113_(String.valueOf(data.interactionRadius)));
            field(source, "Messages / actions / dialogs",
                Component.m_237113_(data.messages.size() + " / " + data.actions.size()
                    + " / " + data.dialogs.size()));
            // The glow colour is appended right after the glowing value only when one is set, e.g.
            // glowing=true(gold); with an empty colour the text is glowing=true.
            field(source, "Flags", Component.m_237113_(String.format(Locale.ROOT,
                "enabled=%s invulnerable=%s glowing=%s%s silent=%s",
                data.settings.enabled, data.settings.invulnerable, data.settings.glowing,
                data.settings.glowColor.isEmpty() ? "" : "(" + data.settings.glowColor + ")",
                data.settings.silent)));
            // Viewers is the size of runtime.viewers() at the moment the command runs.
            field(source, "Viewers", Component.m_237113_(String.valueOf(runtime.viewers().size())));
            return 1;
        });
    }

    private static int setEnabled(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        return guarded(ctx, () -> {
            // Sets the enabled flag in settings before anything else, so commit sees the new
            // value.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            runtime.data().settings.enabled = enabled;
            // When disabling, the NPC is despawned for all viewers before commit.
            if (!enabled) {
                runtime.despawnForAll();
            }
            // The flag itself is passed as commit's second argument. Placement and appearance
            // handlers pass true there, and behaviour, message, action and dialog handlers pass
            // false.
            NpcService.commit(runtime, enabled);
            success(ctx, Component.m_237113_("NPC ").m_7220_(highlight(runtime.data().id))
                .m_7220_(Component.m_237113_(enabled ? " enabled." : " disabled.")));
            return 1;
        });
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // Reloads NPCs through NpcService first, then restarts the web server.
            NpcService.reload();
            WebServer.restart();
            // The count is read after the reload, so it reflects the freshly loaded NPCs.
            success(ctx, Component.m_237113_("Reloaded " + NpcService.count()
                + " NPC(s) and the web panel."));
            return 1;
        });
    }

    private static int web(CommandContext<CommandSourceStack> ctx) {
        // Runs without guarded and always returns 1. A null url means the panel is reported as not
        // running; otherwise the url is shown in aqua and opens on click through an OPEN_URL
        // event.
        String url = WebServer.url();
        MutableComponent message = url == null
            ? Component.m_237113_("The web panel is not running.").m_130940_(ChatFormatting.RED)
            : Component.m_237113_("Web panel: ").m_7220_(Component.m_237113_(url).m_130938_(style -> style
                .m_131140_(ChatFormatting.AQUA).m_131162_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, url))));
        ctx.getSource().m_288197_(() -> message, false);
        return 1;
    }

    private static int types(CommandContext<CommandSourceStack> ctx) {
        // Prints the total and active NPC counts, then one line per world from
        // NpcService.worldSummary, in that map's iteration order.
        Map<String, Integer> worlds = NpcService.worldSummary();
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("NPCs: " + NpcService.count() + " total, "
                + NpcService.activeCount() + " active").m_130940_(ChatFormatting.GOLD), false);
        worlds.forEach((world, count) -> ctx.getSource().m_288197_(
            () -> Component.m_237113_(" • " + world + ": " + count).m_130940_(ChatFormatting.GRAY), false));
        return 1;
    }

    // ---- placement -------------------------------------------------------

    private static int move(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // Replaces only the coordinates. World, yaw and pitch stay as they were, so changing
            // dimension needs the world subcommand as well.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            Vec3 position = Vec3Argument.m_120844_(ctx, "position");
            runtime.data().x = position.f_82479_;
            runtime.data().y = position.f_82480_;
            runtime.data().z = position.f_82481_;
            // commit with true, like the other placement and appearance changes.
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_(String.format(Locale.ROOT, "Moved %s to %.2f %.2f %.2f",
                runtime.data().id, position.f_82479_, position.f_82480_, position.f_82481_)));
            return 1;
        });
    }

    private static int moveHere(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // The sender must be a player: its level, coordinates, yaw and pitch are copied onto
            // the NpcData, so the NPC ends up where the player stands, facing the same way.
            ServerPlayer player = ctx.getSource().m_81375_();
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            NpcData data = runtime.data();
            data.world = NpcValidator.levelId(player.m_284548_());
            data.x = player.m_20185_();
            data.y = player.m_20186_();
            data.z = player.m_20189_();
            // Yaw goes through NpcData.wrapDegrees, while pitch is copied unchanged.
            data.yaw = NpcData.wrapDegrees(player.m_146908_());
            data.pitch = player.m_146909_();
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_("Moved ").m_7220_(highlight(data.id))
                .m_7220_(Component.m_237113_(" to your position.")));
            return 1;
        });
    }

    private static int rotate(CommandContext<CommandSourceStack> ctx, float yaw, Float pitch) {
        return guarded(ctx, () -> {
            // Yaw is always replaced, via wrapDegrees; pitch is replaced only when the optional
            // argument was given. Both are already bounded by the argument types: yaw from -180 to
            // 180, pitch from -90 to 90.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            runtime.data().yaw = NpcData.wrapDegrees(yaw);
            if (pitch != null) {
                runtime.data().pitch = pitch;
            }
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_("Rotation updated."));
            return 1;
        });
    }

    private static int setWorld(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // Changes only the stored world id; the NPC keeps its x, y and z and uses them in the
            // new dimension.
            ServerLevel level = DimensionArgument.m_88808_(ctx, "dimension");
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            runtime.data().world = NpcValidator.levelId(level);
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_("Moved to " + runtime.data().world));
            return 1;
        });
    }

    private static int teleportToNpc(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // The sender must be a player, since that player is the one moved to the NPC.
            ServerPlayer player = ctx.getSource().m_81375_();
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            NpcData data = runtime.data();
            // The NPC's stored world id is resolved against the server's loaded levels; a null
            // result stops the command with a red message before any teleport.
            ServerLevel level = NpcValidator.resolveLevel(data.world, ctx.getSource().m_81377_());
            if (level == null) {
                throw new ValidationException("NPC world '" + data.world + "' is not loaded.");
            }
            // The player lands on the NPC's exact coordinates and takes its yaw and pitch.
            player.m_8999_(level, data.x, data.y, data.z, data.yaw, data.pitch);
            success(ctx, Component.m_237113_("Teleported to ").m_7220_(highlight(data.id)));
            return 1;
        });
    }

    // ---- skin / name -----------------------------------------------------

    private static int setSkin(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // The change is committed first, and the asynchronous skin refresh is started
            // afterwards with the updated runtime.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String username = StringArgumentType.getString(ctx, "username");
            // Setting a skin forces the type to PLAYER, so a mob NPC becomes a player NPC;
            // entityType is left as it was.
            runtime.data().type = NpcType.PLAYER;
            runtime.data().skin.username = username;
            NpcService.commit(runtime, true);
            NpcService.refreshSkinAsync(runtime, true);
            success(ctx, Component.m_237113_("Skin source set to ").m_7220_(highlight(username))
                .m_7220_(Component.m_237113_(" (this does not change the display name).")));
            return 1;
        });
    }

    private static int setName(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // The name is the rest of the command line, so it may contain spaces without quotes,
            // unlike the quoted displayName argument of create.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            runtime.data().displayName = StringArgumentType.getString(ctx, "text");
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_("Display name is now ")
                .m_7220_(TextUtil.parse(runtime.data().displayName)));
            return 1;
        });
    }

    // ---- pose ------------------------------------------------------------

    private static int setPose(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String raw = StringArgumentType.getString(ctx, "pose");
            // NpcPose.byId returns null for an unknown id, which is rejected before anything
            // changes.
            NpcPose pose = NpcPose.byId(raw);
            if (pose == null) {
                throw new ValidationException("Unknown pose '" + raw + "'.");
            }
            runtime.data().pose = pose;
            // Convenience presets fill in the matching custom definition.
            if (pose == NpcPose.CROSSED_ARMS || pose == NpcPose.HANDS_ON_HIPS) {
                // Only for these two preset poses, customPose is overwritten with
                // PoseDefinition.forPose, so earlier custom field edits are lost; other poses
                // leave customPose as it was.
                runtime.data().customPose = PoseDefinition.forPose(pose);
            }
            NpcService.commit(runtime, true);

            MutableComponent message = Component.m_237113_("Pose set to ").m_7220_(highlight(pose.id()));
            // A pose that is not vanillaSupported is still stored; the reply adds a yellow note
            // naming its fallback pose.
            if (!pose.vanillaSupported()) {
                message.m_7220_(Component.m_237113_(" — vanilla clients render it as "
                    + pose.vanillaFallback().id()
                    + "; the limb rotations are stored for client-side add-ons.")
                    .m_130940_(ChatFormatting.YELLOW));
            }
            success(ctx, message);
            return 1;
        });
    }

    private static int setPoseField(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // Writes one named limb value into the existing customPose, bounded to -180 to 180 by
            // the argument type.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String field = StringArgumentType.getString(ctx, "field");
            float value = FloatArgumentType.getFloat(ctx, "value");
            // customPose.set returns false for an unknown field name, which stops the command
            // before the pose changes.
            if (!runtime.data().customPose.set(field, value)) {
                throw new ValidationException("Unknown pose field '" + field + "'.");
            }
            // Any successful field write switches the pose to CUSTOM; the other stored fields keep
            // their values.
            runtime.data().pose = NpcPose.CUSTOM;
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_("Custom pose " + field + " = " + value));
            return 1;
        });
    }

    // ---- equipment -------------------------------------------------------

    private static int setEquipment(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // Both the clear path and the set path call commit and then refreshEquipment, in that
            // order.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String slotName = StringArgumentType.getString(ctx, "slot");
            String itemName = StringArgumentType.getString(ctx, "item");

            // NpcVisual.equipmentSlot returns null for an unknown slot name, which is rejected
            // with the list of slot names.
            if (NpcVisual.equipmentSlot(slotName) == null) {
                throw new ValidationException("Unknown slot '" + slotName
                    + "'. Use mainhand, offhand, head, chest, legs or feet.");
            }
            // The map key is the lowercased slot name, so MainHand and mainhand write the same
            // entry.
            String key = slotName.toLowerCase(Locale.ROOT);
            // none, air and minecraft:air, in any letter case, remove the slot's entry instead of
            // storing an item; removing an absent key changes nothing.
            if ("none".equalsIgnoreCase(itemName) || "air".equalsIgnoreCase(itemName)
                || "minecraft:air".equalsIgnoreCase(itemName)) {
                runtime.data().equipment.remove(key);
                NpcService.commit(runtime, true);
                runtime.refreshEquipment();
                success(ctx, Component.m_237113_("Slot " + key + " cleared."));
                return 1;
            }
            // Ids without a namespace get minecraft: put in front, e.g. diamond_sword becomes
            // minecraft:diamond_sword, while an id such as modid:gem is kept as typed.
            String id = itemName.contains(":") ? itemName : "minecraft:" + itemName;
            ResourceLocation parsed = ResourceLocation.m_135820_(id);
            // A null parse result or an id missing from Forge's item registry is rejected.
            if (parsed == null || !ForgeRegistries.ITEMS.containsKey(parsed)) {
                throw new ValidationException("Unknown item '" + itemName + "'.");
            }
            // The stored value is the parsed location's string form, not the raw input.
            runtime.data().equipment.put(key, parsed.toString());
            NpcService.commit(runtime, true);
            runtime.refreshEquipment();
            success(ctx, Component.m_237113_(key + " = " + parsed));
            return 1;
        });
    }

    // ---- appearance ------------------------------------------------------

    private static int setGlow(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String color = StringArgumentType.getString(ctx, "color");
            // none and off, in any case, switch glowing off and clear the colour to an empty
            // string.
            if ("none".equalsIgnoreCase(color) || "off".equalsIgnoreCase(color)) {
                runtime.data().settings.glowing = false;
                runtime.data().settings.glowColor = "";
            } else {
                runtime.data().settings.glowing = true;
                // Any other word switches glowing on and is stored lowercased, e.g. Gold becomes
                // gold.
                runtime.data().settings.glowColor = color.toLowerCase(Locale.ROOT);
            }
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_("Glow updated."));
            return 1;
        });
    }

    private static int setFlag(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String flag = StringArgumentType.getString(ctx, "flag");
            boolean value = BoolArgumentType.getBool(ctx, "value");
            // NpcSettings.setFlag returns false for an unknown flag name; the error then lists
            // NpcSettings.flagNames separated by commas.
            if (!runtime.data().settings.setFlag(flag, value)) {
                throw new ValidationException("Unknown flag '" + flag + "'. Known: "
                    + String.join(", ", NpcSettings.flagNames()));
            }
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_(flag + " = " + value));
            return 1;
        });
    }

    private static int setNameplate(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // Field names are matched after lowercasing, and the value is trimmed before parsing.
            String field = StringArgumentType.getString(ctx, "field").toLowerCase(Locale.ROOT);
            String value = StringArgumentType.getString(ctx, "value").trim();
            NpcNameplate plate = runtime.data().nameplate;
            // Numeric fields use the standard parse methods, so a malformed number throws
            // NumberFormatException, which guarded logs and reports as Command failed. Boolean
            // fields use Boolean.parseBoolean, which gives false for anything other than true in
            // any case, so a mistyped value turns the option off instead of failing.
            switch (field) {
                case "visible" -> plate.visible = Boolean.parseBoolean(value);
                case "height" -> plate.height = Double.parseDouble(value);
                case "scale" -> plate.scale = Float.parseFloat(value);
                case "viewrange" -> plate.viewRange = Float.parseFloat(value);
                case "shadow" -> plate.textShadow = Boolean.parseBoolean(value);
                case "seethrough" -> plate.seeThrough = Boolean.parseBoolean(value);
                // The background is read as hex, with or without a leading #. Parsing as a long
                // and then casting lets eight-digit values above 7FFFFFFF through, e.g. #80000000
                // parses to 2147483648 and casts to -2147483648 with the same bits.
                case "background" -> plate.backgroundColor =
                    (int) Long.parseLong(value.startsWith("#") ? value.substring(1) : value, 16);
                // A lone - stands for empty text.
                case "text" -> plate.text = "-".equals(value) ? "" : value;
                // An unknown field throws before commit, so the nameplate is left unchanged.
                default -> throw new ValidationException("Unknown nameplate field '" + field + "'.");
            }
            NpcService.commit(runtime, true);
            success(ctx, Component.m_237113_("Nameplate " + field + " updated."));
            return 1;
        });
    }

    // ---- behaviour -------------------------------------------------------

    private static int setRadius(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // The range 0.5 to 64 is enforced by the argument type before this runs.
            runtime.data().interactionRadius = DoubleArgumentType.getDouble(ctx, "value");
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Interaction radius = " + runtime.data().interactionRadius));
            return 1;
        });
    }

    private static int setLookAt(CommandContext<CommandSourceStack> ctx, Double distance, Boolean headOnly) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // enabled is always written. distance and headOnly are written only when their
            // optional arguments were given, e.g. /npc lookat guard false keeps the old distance
            // for a later /npc lookat guard true.
            runtime.data().lookAtPlayer = BoolArgumentType.getBool(ctx, "enabled");
            if (distance != null) {
                runtime.data().lookDistance = distance;
            }
            if (headOnly != null) {
                runtime.data().lookHeadOnly = headOnly;
            }
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Look-at-player = " + runtime.data().lookAtPlayer));
            return 1;
        });
    }

    // ---- animation -------------------------------------------------------

    private static int playAnimation(CommandContext<CommandSourceStack> ctx, Integer durationMs) {
        return guarded(ctx, () -> {
            // Plays on the runtime directly, without changing NpcData or calling commit.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String raw = StringArgumentType.getString(ctx, "animation");
            AnimationType type = AnimationType.byId(raw);
            if (type == null) {
                throw new ValidationException("Unknown animation '" + raw + "'.");
            }
            // The id for AnimationType.NONE stops the current animation instead of playing one.
            if (type == AnimationType.NONE) {
                runtime.stopAnimation();
                success(ctx, Component.m_237113_("Animation stopped."));
            } else {
                // durationMs is null when the optional argument was left out, and is passed
                // through unchanged; otherwise it is 50 to 600000 by the argument type.
                runtime.playAnimation(type, durationMs, false);
                success(ctx, Component.m_237113_("Playing " + type.id() + "."));
            }
            return 1;
        });
    }

    private static int setIdleAnimation(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // Stores the idle animation, then calls runtime.restartIdle before commit.
            // setInteractAnimation below only stores and commits.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            AnimationType type = AnimationType.byId(StringArgumentType.getString(ctx, "animation"));
            if (type == null) {
                throw new ValidationException("Unknown animation.");
            }
            runtime.data().idleAnimation = type;
            runtime.restartIdle();
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Idle animation = " + type.id()));
            return 1;
        });
    }

    private static int setInteractAnimation(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // Only stores the interact animation and commits it; nothing is played here.
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            AnimationType type = AnimationType.byId(StringArgumentType.getString(ctx, "animation"));
            if (type == null) {
                throw new ValidationException("Unknown animation.");
            }
            runtime.data().interactAnimation = type;
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Interact animation = " + type.id()));
            return 1;
        });
    }

    // ---- messages --------------------------------------------------------

    private static int addMessage(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // Trigger and mode ids are looked up separately, and either one returning null stops
            // the command before anything is built.
            MessageTrigger trigger = MessageTrigger.byId(StringArgumentType.getString(ctx, "trigger"));
            MessageMode mode = MessageMode.byId(StringArgumentType.getString(ctx, "mode"));
            if (trigger == null || mode == null) {
                throw new ValidationException("Unknown message trigger or mode.");
            }
            // The display duration is 250 to 600000 ms, enforced by the argument type.
            NpcMessage message = NpcMessage.of(trigger, mode,
                StringArgumentType.getString(ctx, "text"),
                IntegerArgumentType.getInteger(ctx, "durationMs"));
            // The cooldown is overwritten with the configured default after NpcMessage.of builds
            // the message, and before the message is appended.
            message.cooldownSeconds = ModConfig.defaultMessageCooldownSeconds();
            runtime.data().messages.add(message);
            NpcService.commit(runtime, false);
            // The reported number is the new last index, e.g. with two existing messages the new
            // one is #2, which is the index message remove expects.
            success(ctx, Component.m_237113_("Message #" + (runtime.data().messages.size() - 1) + " added."));
            return 1;
        });
    }

    private static int listMessages(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // Each row shows the index used by message remove, then trigger/mode, then the parsed
            // text. The result is the message count, or 0 with a gray notice when there are none.
            List<NpcMessage> messages = runtime.data().messages;
            if (messages.isEmpty()) {
                ctx.getSource().m_288197_(
                    () -> Component.m_237113_("No messages.").m_130940_(ChatFormatting.GRAY), false);
                return 0;
            }
            for (int i = 0; i < messages.size(); i++) {
                NpcMessage message = messages.get(i);
                // The loop counter changes each pass, so it is copied into an effectively final
                // local before the supplier lambda captures it.
                int index = i;
                ctx.getSource().m_288197_(() -> Component.m_237113_(" #" + index + " ")
                    .m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_(message.trigger.id() + "/" + message.mode.id() + " ")
                        .m_130940_(ChatFormatting.AQUA))
                    .m_7220_(TextUtil.parse(message.text)), false);
            }
            return messages.size();
        });
    }

    private static int removeMessage(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            int index = IntegerArgumentType.getInteger(ctx, "index");
            // The argument type already rules out negative indexes; this check covers the upper
            // bound before List.remove is called.
            if (index >= runtime.data().messages.size()) {
                throw new ValidationException("No message with index " + index + ".");
            }
            // Passing the primitive int selects the by-index overload of remove. Later messages
            // shift down, e.g. removing #0 of three makes the old #1 the new #0.
            runtime.data().messages.remove(index);
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Message #" + index + " removed."));
            return 1;
        });
    }

    private static int clearMessages(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // Clears the whole list and commits, even when it was already empty.
            runtime.data().messages.clear();
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("All messages removed."));
            return 1;
        });
    }

    private static int say(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // Sends a one-off message from the NPC for the sending player, using the configured
            // default duration. Nothing is stored or committed, and no success line is sent.
            MessageMode mode = MessageMode.byId(StringArgumentType.getString(ctx, "mode"));
            if (mode == null) {
                throw new ValidationException("Unknown message mode.");
            }
            MessageDispatcher.say(runtime, player, mode,
                StringArgumentType.getString(ctx, "text"), ModConfig.defaultMessageDurationMs());
            return 1;
        });
    }

    // ---- actions ---------------------------------------------------------

    private static int addAction(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            MessageTrigger trigger = MessageTrigger.byId(StringArgumentType.getString(ctx, "trigger"));
            ActionType type = ActionType.byId(StringArgumentType.getString(ctx, "type"));
            // Actions use MessageTrigger for their trigger, like messages. An unknown trigger or
            // type stops the command before anything is built.
            if (trigger == null || type == null) {
                throw new ValidationException("Unknown action trigger or type.");
            }
            // The value is the rest of the command line, stored as given. Unlike addMessage, no
            // cooldown is set here, so the action keeps whatever NpcAction.of gives it until
            // action cooldown changes it.
            NpcAction action = NpcAction.of(trigger, type, StringArgumentType.getString(ctx, "value"));
            runtime.data().actions.add(action);
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Action #" + (runtime.data().actions.size() - 1) + " added."));
            return 1;
        });
    }

    private static int listActions(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // Rows show the index used by action remove and action cooldown, then trigger → type
            // and the raw value. The result is the action count, or 0 when there are none.
            List<NpcAction> actions = runtime.data().actions;
            if (actions.isEmpty()) {
                ctx.getSource().m_288197_(
                    () -> Component.m_237113_("No actions.").m_130940_(ChatFormatting.GRAY), false);
                return 0;
            }
            for (int i = 0; i < actions.size(); i++) {
                NpcAction action = actions.get(i);
                // Copied for the lambda, for the same reason as in listMessages.
                int index = i;
                ctx.getSource().m_288197_(() -> Component.m_237113_(" #" + index + " ")
                    .m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_(action.trigger.id() + " → " + action.type.id() + " ")
                        .m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(action.value).m_130940_(ChatFormatting.WHITE)), false);
            }
            return actions.size();
        });
    }

    private static int setActionCooldown(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            int index = IntegerArgumentType.getInteger(ctx, "index");
            // Only the upper bound is checked here; the argument types enforce an index of zero or
            // more and a cooldown of 0 to 86400 seconds, so 86400 is one day at most.
            if (index >= runtime.data().actions.size()) {
                throw new ValidationException("No action with index " + index + ".");
            }
            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
            // Only the cooldownSeconds of the chosen action changes.
            runtime.data().actions.get(index).cooldownSeconds = seconds;
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Action #" + index + " cooldown = " + seconds + "s."));
            return 1;
        });
    }

    private static int removeAction(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            int index = IntegerArgumentType.getInteger(ctx, "index");
            if (index >= runtime.data().actions.size()) {
                throw new ValidationException("No action with index " + index + ".");
            }
            // Same index rules as removeMessage: later actions shift down one place, so indexes
            // from an earlier action list no longer match after a removal.
            runtime.data().actions.remove(index);
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Action #" + index + " removed."));
            return 1;
        });
    }

    // ---- dialogs ---------------------------------------------------------

    private static int addDialog(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // The dialog id is lowercased before both the duplicate check and storage, so Intro
            // and intro count as the same id.
            String dialogId = StringArgumentType.getString(ctx, "dialogId").toLowerCase(Locale.ROOT);
            // NpcData.dialog returning non-null means the id is taken, and the command stops
            // before adding anything.
            if (runtime.data().dialog(dialogId) != null) {
                throw new ValidationException("Dialog '" + dialogId + "' already exists.");
            }
            runtime.data().dialogs.add(Dialog.of(dialogId, StringArgumentType.getString(ctx, "text")));
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Dialog ").m_7220_(highlight(dialogId))
                .m_7220_(Component.m_237113_(" added.")));
            return 1;
        });
    }

    private static int addDialogOption(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String dialogId = StringArgumentType.getString(ctx, "dialogId");
            // The dialog is looked up with the id as typed; a null result stops the command.
            Dialog dialog = runtime.data().dialog(dialogId);
            if (dialog == null) {
                throw new ValidationException("No dialog '" + dialogId + "'.");
            }
            String next = StringArgumentType.getString(ctx, "next");
            // The label is the rest of the line, stored as given. A next id of - is stored as an
            // empty string, and any other next id is lowercased.
            dialog.options.add(DialogOption.of(
                StringArgumentType.getString(ctx, "label"),
                "-".equals(next) ? "" : next.toLowerCase(Locale.ROOT)));
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Option added to dialog " + dialogId + "."));
            return 1;
        });
    }

    private static int setStartDialog(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String dialogId = StringArgumentType.getString(ctx, "dialogId");
            // - clears the start dialog to an empty string, which the reply shows as (none); any
            // other id is lowercased and stored.
            if ("-".equals(dialogId)) {
                runtime.data().startDialog = "";
            } else {
                runtime.data().startDialog = dialogId.toLowerCase(Locale.ROOT);
            }
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Start dialog = "
                + (runtime.data().startDialog.isEmpty() ? "(none)" : runtime.data().startDialog)));
            return 1;
        });
    }

    private static int listDialogs(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            // One gray line per dialog with its option count. The result is the number of dialogs,
            // or 0 when there are none.
            if (runtime.data().dialogs.isEmpty()) {
                ctx.getSource().m_288197_(
                    () -> Component.m_237113_("No dialogs.").m_130940_(ChatFormatting.GRAY), false);
                return 0;
            }
            for (Dialog dialog : runtime.data().dialogs) {
                ctx.getSource().m_288197_(() -> Component.m_237113_(" • " + dialog.id
                    + " (" + dialog.options.size() + " options)").m_130940_(ChatFormatting.GRAY), false);
            }
            return runtime.data().dialogs.size();
        });
    }

    private static int removeDialog(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            String dialogId = StringArgumentType.getString(ctx, "dialogId");
            // The dialog is looked up with the id as typed, and the returned instance is what gets
            // removed from the list.
            Dialog dialog = runtime.data().dialog(dialogId);
            if (dialog == null) {
                throw new ValidationException("No dialog '" + dialogId + "'.");
            }
            runtime.data().dialogs.remove(dialog);
            // After removal, the start dialog is cleared when it named this id, compared ignoring
            // case.
            if (runtime.data().startDialog.equalsIgnoreCase(dialogId)) {
                runtime.data().startDialog = "";
            }
            NpcService.commit(runtime, false);
            success(ctx, Component.m_237113_("Dialog removed."));
            return 1;
        });
    }

    private static int openDialog(CommandContext<CommandSourceStack> ctx) {
        return guarded(ctx, () -> {
            // The sender must be a player: DialogService.open shows the named dialog to that
            // player. No success line is sent.
            ServerPlayer player = ctx.getSource().m_81375_();
            NpcRuntime runtime = NpcService.require(StringArgumentType.getString(ctx, "id"));
            DialogService.open(runtime, player, StringArgumentType.getString(ctx, "dialogId"));
            return 1;
        });
    }

    // ----------------------------------------------------------------------
    //  Helpers
    // ----------------------------------------------------------------------

    private static int help(CommandSourceStack source) {
        // Prints a gold title, then one gray /npc usage line per entry. The lines are fixed text
        // and do not follow the tree in build on their own.
        source.m_288197_(() -> Component.m_237113_("ixbetorNPC — /npc <subcommand>")
            .m_130940_(ChatFormatting.GOLD), false);
        String[] lines = {
            "create <id> player <skinUsername> \"<displayName>\" [x y z] [yaw] [pitch]",
            "create <id> mob <entityType> \"<displayName>\" [x y z] [yaw] [pitch]",
            "list [world] | info <id> | edit <id> | remove <id> | clone <id> <newId>",
            "move <id> <x y z> | movehere <id> | rotate <id> <yaw> [pitch] | world <id> <dim> | teleport <id>",
            "skin <id> <username> | name <id> <text> | pose <id> <pose> | pose <id> custom <field> <value>",
            "glow <id> <color|none> | set <id> <flag> <bool> | radius <id> <n> | lookat <id> <bool> [dist] [headOnly]",
            "nameplate <id> <field> <value> | equip <id> <slot> <item|none>",
            "animation <id> <animation> [durationMs] | idle <id> <animation> | interactanim <id> <animation>",
            "message add|list|remove|clear ... | say <id> <mode> <text>",
            "action add|list|remove|cooldown ...",
            "dialog add|option|start|list|remove|open ...",
            "enable <id> | disable <id> | reload | web | types",
        };
        // Each line gets its own feedback call, so each usage entry appears as a separate chat
        // line.
        for (String line : lines) {
            source.m_288197_(() -> Component.m_237113_("  /npc " + line).m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /** Wraps a command body so failures are reported to the sender instead of thrown. */
    private static int guarded(CommandContext<CommandSourceStack> ctx, Action action) {
        // ValidationException is the route for expected user errors: its message is shown in red
        // and nothing is logged. Any other exception is logged with its stack trace and shown as
        // Command failed plus its message. Both paths return 0 as the command result.
        try {
            return action.run();
        } catch (ValidationException e) {
            ctx.getSource().m_81352_(Component.m_237113_(e.getMessage()).m_130940_(ChatFormatting.RED));
            return 0;
        } catch (Exception e) {
            IxbetorNPC.logger().error("[ixbetorNPC] Command failed", e);
            ctx.getSource().m_81352_(
                Component.m_237113_("Command failed: " + e.getMessage()).m_130940_(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Prefixes the message with a dark aqua tag and colours the message white. It passes true as
     * the last feedback argument, while list, info and other plain output pass false.
     */
    private static void success(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("[ixbetorNPC] ").m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(message.m_6881_().m_130940_(ChatFormatting.WHITE)), true);
    }

    /**
     * Formats one info line: a two-space indent and a gray label with a colon, then the value in
     * white.
     */
    private static void field(CommandSourceStack source, String label, Component value) {
        source.m_288197_(() -> Component.m_237113_("  " + label + ": ").m_130940_(ChatFormatting.GRAY)
            .m_7220_(value.m_6881_().m_130940_(ChatFormatting.WHITE)), false);
    }

    /**
     * Yellow text used for ids, skin usernames, entity types and other key values inside replies.
     */
    private static MutableComponent highlight(String text) {
        return Component.m_237113_(text).m_130940_(ChatFormatting.YELLOW);
    }

    /** Command body that returns a result and may throw. */
    private interface Action {
        /**
         * Declared to throw Exception, unlike the standard functional interfaces, so handler
         * bodies can call methods with checked exceptions and leave the reporting to guarded.
         */
        int run() throws Exception;
    }
}
