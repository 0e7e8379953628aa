/*
 * Turns configured NPC messages into packets for one player. fire gates each message bound to a
 * trigger through the runtime's per-player cooldown and passes the ones that clear it to deliver.
 * deliver renders the text by mode (chat lines, queued bubble, action bar or subtitle), then plays
 * the message sound at the NPC and starts its animation. say builds a manual message and goes
 * straight to deliver. All state lives in the NpcRuntime passed in.
 */
package dev.ixbetor.npc.service;

import dev.ixbetor.npc.npc.animation.AnimationType;
import dev.ixbetor.npc.npc.message.MessageMode;
import dev.ixbetor.npc.npc.message.MessageTrigger;
import dev.ixbetor.npc.npc.message.NpcMessage;
import dev.ixbetor.npc.util.Packets;
import dev.ixbetor.npc.util.TextUtil;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Delivers NPC messages to a player by trigger, mode and with cooldowns. */
public final class MessageDispatcher {

    private MessageDispatcher() {}

    /**
     * Fires every message bound to {@code trigger} that is not on cooldown for this
     * player. Cooldowns are checked and armed per message.
     */
    public static void fire(NpcRuntime runtime, ServerPlayer player, MessageTrigger trigger) {
        List<NpcMessage> messages = runtime.data().messagesFor(trigger);
        for (int i = 0; i < messages.size(); i++) {
            NpcMessage message = messages.get(i);
            // The key is the trigger id plus the message's list position, so a trigger with id "x"
            // gives "x#0", "x#1" and so on; inserting or removing a message shifts the keys, and
            // so the cooldowns, of those after it.
            String key = trigger.id() + "#" + i;
            // tryCooldown arms the cooldown as it passes, so each message fires at most once per
            // cooldownSeconds per player.
            if (runtime.tryCooldown(player.m_20148_(), key, message.cooldownSeconds)) {
                deliver(runtime, player, message);
            }
        }
    }

    /** Delivers a single message immediately, ignoring cooldowns. */
    public static void deliver(NpcRuntime runtime, ServerPlayer player, NpcMessage message) {
        Component text = TextUtil.parse(message.text);
        switch (message.mode) {
            case CHAT -> {
                // Chat sends each parsed line as its own message; every other mode uses the single
                // component parsed above.
                for (Component line : TextUtil.parseLines(message.text)) {
                    player.m_213846_(line);
                }
            }
            case BUBBLE -> runtime.queueBubble(player, message);
            case ACTIONBAR -> Packets.send(player, new ClientboundSetActionBarTextPacket(text));
            case TITLE -> sendTitle(player, message, text);
            default -> player.m_213846_(text);
        }
        // Sound and animation follow every mode, including bubbles that are only queued and not
        // yet shown.
        playSound(runtime, player, message.sound, message.soundVolume, message.soundPitch);
        if (message.animation != null && message.animation != AnimationType.NONE) {
            // Null duration and loop make playAnimation use the definition's defaults; the
            // animation belongs to the runtime, so every viewer sees it.
            runtime.playAnimation(message.animation, null, null);
        }
    }

    private static void sendTitle(ServerPlayer player, NpcMessage message, Component text) {
        int fade = 10;
        // Milliseconds become 50 ms ticks with a floor of 10: 3000 ms gives 60 ticks, 200 ms gives
        // 4 and is raised to 10.
        int stay = Math.max(10, message.durationMs / 50);
        Packets.send(player, new ClientboundSetTitlesAnimationPacket(fade, stay, fade));
        Packets.send(player, new ClientboundSetTitleTextPacket(Component.m_237119_()));
        // The title stays empty so the text is shown as a subtitle.
        Packets.send(player, new ClientboundSetSubtitleTextPacket(text));
    }

    /** Plays {@code soundId} at the NPC's position, for the player only. Silent if unknown. */
    public static void playSound(NpcRuntime runtime, ServerPlayer player, String soundId, float volume, float pitch) {
        if (soundId == null || soundId.isBlank()) return;
        ResourceLocation id = ResourceLocation.m_135820_(soundId);
        // An unparseable id yields null and the sound is skipped, as is an id missing from the
        // sound registry.
        if (id == null) return;
        Optional<Holder.Reference<SoundEvent>> holder =
                BuiltInRegistries.f_256894_.m_203636_(ResourceKey.m_135785_(Registries.f_256840_, id));
        if (holder.isEmpty()) return;
        // Volume or pitch of zero or below falls back to 1.0; the sound sits one block above the
        // NPC's stored position.
        Packets.send(player, new ClientboundSoundPacket(holder.get(), SoundSource.NEUTRAL,
                runtime.data().x, runtime.data().y + 1.0, runtime.data().z,
                volume <= 0 ? 1.0f : volume, pitch <= 0 ? 1.0f : pitch,
                player.m_217043_().m_188505_()));
    }

    /** Delivers a one-off manual message without a cooldown. */
    public static void say(NpcRuntime runtime, ServerPlayer player, MessageMode mode, String text, int durationMs) {
        NpcMessage message = NpcMessage.of(MessageTrigger.MANUAL, mode, text, durationMs);
        message.cooldownSeconds = 0;
        deliver(runtime, player, message);
    }
}
