/*
 * Turns players' voice-chat speech near a villager into a spoken villager reply. receivePacket
 * decodes each microphone packet and appends it to a per-player buffer, with both buffer and
 * decoder kept in maps keyed by player UUID. On each server tick for one dimension, onLevelTick
 * treats a buffer idle for over 400 ms as a finished utterance and removes it. It then builds a
 * script that transcribes the audio, asks the LLM for an answer with the villager's profile,
 * traits and memories, synthesizes and converts the voice, and returns audio, transcript, text and
 * word timestamps. The reply is stored in the villager's memories, played, and shown as captions
 * or chat.
 */
package com.mivatia.villagerai;

import com.mivatia.locrowai.api.runtime.Call;
import com.mivatia.locrowai.api.runtime.Conditional;
import com.mivatia.locrowai.api.runtime.Script;
import com.mivatia.locrowai.api.runtime.ScriptBuilder;
import com.mivatia.villagerai.memories.VillagerMemories;
import com.mivatia.villagerai.memories.VillagerMemoryProvider;
import com.mivatia.villagerai.networking.CaptionPacket;
import com.mivatia.villagerai.networking.HandshakeManager;
import com.mivatia.villagerai.networking.ModNetwork;
import com.mivatia.villagerai.personality.VillagerPersonalityProvider;
import com.mivatia.villagerai.util.CaptionUtils;
import com.mivatia.villagerai.util.OpusDecoderWrapper;
import com.mivatia.villagerai.util.PCMStorage;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = VillagerAI.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PacketHandler {
    /**
     * Shared between receivePacket and onLevelTick; a ConcurrentHashMap lets packets be appended
     * while the tick loop iterates and removes entries.
     */
    public static Map<UUID, PCMStorage> pcmPackets = new ConcurrentHashMap<>();
    /**
     * One decoder per speaking player, created and dropped together with that player's buffer
     * entry.
     */
    private static Map<UUID, OpusDecoderWrapper> decoderWrappers = new ConcurrentHashMap<>();

    /**
     * Buffers one microphone packet. If no villager is near the sender, the packet is dropped, but
     * the buffer and decoder entries created above still exist.
     */
    public static void receivePacket(MicrophonePacketEvent event) {
        UUID uuid = Objects.requireNonNull(event.getSenderConnection()).getPlayer().getUuid();
        // computeIfAbsent creates a buffer with capacity argument 120 * 12000 = 1,440,000 on a
        // player's first packet; later packets reuse it until onLevelTick removes it.
        PCMStorage storage = pcmPackets.computeIfAbsent(uuid, k -> new PCMStorage(120 * 12000));
        OpusDecoderWrapper decoderWrapper = decoderWrappers.computeIfAbsent(uuid, k -> new OpusDecoderWrapper());

        try {
            Player player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(uuid);
            Level level = player.m_9236_();
            AABB box = player.m_20191_().m_82400_(16D);
            // Picks the villager in box with the lowest m_20280_ value against the player, or null
            // when the box holds none.
            Villager villager = level.m_45976_(Villager.class, box).stream().min(Comparator.comparingDouble(v -> v.m_20280_(player))).orElse(null);

            if (villager != null) {
                MicrophonePacket packet = event.getPacket();
                // Decoded samples are stored raw; the script later reads them as 48000 Hz mono
                // int16.
                short[] pcm48 = decoderWrapper.decode(packet.getOpusEncodedData());
                storage.appendPacket(pcm48);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the server side runs the pipeline, and only for the level whose key equals
        // Level.f_46428_, so the scan happens once per tick instead of once per loaded level.
        if (event.side == LogicalSide.CLIENT) return;
        if (!event.level.m_46472_().equals(Level.f_46428_)) return;

        long now = System.currentTimeMillis();
        // silence (ms) after which a recording counts as finished
        long timeout = 400;

        Iterator<Map.Entry<UUID, PCMStorage>> it = pcmPackets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PCMStorage> entry = it.next();

            // An entry counts as finished when idle for more than timeout; for example last update
            // at 1000 and now 1401 gives 401 > 400, while now 1400 waits one more tick.
            if (now - entry.getValue().getLastUpdateTime() > timeout && event.level != null && event.level.m_7654_() != null) {
                UUID uuid = entry.getKey();
                // Buffer and decoder are removed before processing, so the next packet from this
                // player starts a fresh utterance instead of extending this one.
                it.remove();
                decoderWrappers.remove(uuid);
                Player player = event.level.m_7654_().m_6846_().m_11259_(uuid);
                // A player who has left loses the buffered audio, since the entry is already
                // removed.
                if (player == null) continue;
                AABB box = player.m_20191_().m_82400_(16D);
                Level level = player.m_9236_();
                Villager villager = level.m_45976_(Villager.class, box).stream().min(Comparator.comparingDouble(v -> v.m_20280_(player))).orElse(null);
                if (villager != null) {
                    ScriptBuilder scriptBuilder = new ScriptBuilder();
                    String villagerProfile = new VillagerProfile(villager).toString();
                    // Message order is the villager profile, then the common properties, then
                    // personality traits and past memories if those capabilities exist, and last
                    // the new user message.
                    List<VillagerMemories.Message> messages = new ArrayList<>(List.of(new VillagerMemories.Message("system", villagerProfile), new VillagerMemories.Message("system", Config.commonVillagerProperties)));
                    villager.getCapability(VillagerPersonalityProvider.VILLAGER_PERSONALITY).ifPresent(
                            personality -> {
                                messages.add(new VillagerMemories.Message("system", personality.getTraits()));
                            }
                    );
                    villager.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).ifPresent(
                            memories -> {
                                messages.addAll(memories.getMessages());
                            }
                    );
                    // A m_26195_ value of exactly zero counts as negative, so only a strictly
                    // positive value reads as positive.
                    String reputation = villager.m_35517_().m_26195_(uuid, t -> true) > 0 ? "positive" : "negative";
                    // The text {{ whisper.transcript }} stays as a template inside the message and
                    // refers to the call named whisper in the script below.
                    String userMessage = player.m_7755_().getString() + " (Reputation=" + reputation + "): {{ whisper.transcript }}";
                    messages.add(new VillagerMemories.Message("user", userMessage));

                    // Gates the reply branch on the transcript length from the call named len, so
                    // silence or unrecognized speech yields no reply.
                    Conditional conditional = new Conditional("{{ len.length }}", Conditional.Operation.GREATER_THAN, 0);

                    // Both branches end in a call named out, so the four returns always resolve;
                    // the empty branch returns empty strings. The rvc model name villager/model
                    // matches the folder and file names registered in AIHook.
                    scriptBuilder.
                            then(new Call().call("/base64/decode").feed("base64", entry.getValue().getBase64())).
                            then(new Call("cache").call("/audio/pcm_cache").feed("audio", "{{ ^bytes }}").feed("samplerate", 48000).feed("channels", 1).feed("dtype", "int16")).
                            then(new Call().call("/whisper/load").feed("size", Config.whisperSize).feed("overwrite", false)).
                            then(new Call("whisper").call("/whisper/infer").feed("path", "{{ cache.path }}")).
                            then(new Call("len").call("/utils/length").feed("value", "{{ ^transcript }}")).
                            then(new Call().call(
                                    new Call().call("/llm/load").feed("repo_id", Config.llmRepo).feed("filename", Config.llmFile).feed("n_ctx", Config.ctxSize).feed("overwrite", false)
                            ).call(new Call("llm").call("/llm/chat").feed("temperature", Config.villagerTemperature).feed("messages", messages)).
                                    call(new Call().call("/tts/load").feed("lang_code", Config.langCode).feed("overwrite", false)).
                                    call(new Call("tts").call("/tts").feed("text", "{{ llm.content }}").feed("voice", Config.villagerVoicePreset).feed("speed", Config.villagerVoiceSpeed)).
                                    call(new Call().call("/rvc/load").feed("model_name", "villager/model").feed("overwrite", false)).
                                    call(new Call().call("/rvc/infer").feed("model", "villager").feed("audio", "{{ tts.audio }}")).
                                    call(new Call().call("/audio/wav_to_pcm").feed("audio", "{{ ^audio }}")).
                                    call(new Call().call("/base64/encode").feed("bytes", "{{ ^audio }}")).
                                    call(new Call("out").call("/utils/vars").feed("audio", "{{ ^base64 }}").feed("request", "{{ whisper.transcript }}").feed("script", "{{ llm.content }}").feed("timestamps", "{{ tts.timestamps }}")).
                                    condition(conditional)).
                            then(new Call("out").call("/utils/vars").feed("audio", "").feed("request", "").feed("script", "").feed("timestamps", "").condition(Conditional.not(conditional))).
                            returns("audio", "{{ out.audio }}").
                            returns("request", "{{ out.request }}").
                            returns("script", "{{ out.script }}").
                            returns("timestamps", "{{ out.timestamps }}");


                    Script script = scriptBuilder.build();
                    // The script runs asynchronously and the callback works with the villager,
                    // player and level captured here.
                    AIHook.context.execute(script).thenAccept(results -> {
                        String aud = results.get("audio").getAsString();
                        // Empty audio comes from the branch taken when the transcript is empty, so
                        // nothing is remembered, played or captioned.
                        if (aud.isEmpty()) return;
                        byte[] rawPcmBytes = Base64.getDecoder().decode(aud);
                        ByteBuffer buffer = ByteBuffer.wrap(rawPcmBytes);
                        // The PCM bytes are read as little-endian 16-bit samples; for example
                        // bytes 01 00 FF FF become the samples 1 and -1.
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        ShortBuffer shortBuffer = buffer.asShortBuffer();
                        short[] audio = new short[shortBuffer.remaining()];
                        shortBuffer.get(audio);
                        // The transcript and reply are appended as a user and assistant pair only
                        // after a successful run, so the next conversation sends them as history.
                        villager.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).ifPresent(
                                memories -> {
                                    memories.addMessage(new VillagerMemories.Message("user", results.get("request").getAsString()));
                                    memories.addMessage(new VillagerMemories.Message("assistant", results.get("script").getAsString()));
                                }
                        );

                        VillagerVoice.play(villager, audio);

                        // Listeners are found in a box around the speaking player, not the
                        // villager.
                        List<Player> players = level.m_45976_(Player.class, player.m_20191_().m_82400_(16D));
                        for (Player nearbyPlayer : players) {
                            // Players with the client mod get word-timed caption packets; all
                            // others get the reply as a chat line prefixed with the villager's
                            // name.
                            if (HandshakeManager.hasMod((ServerPlayer) nearbyPlayer)) {
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(CaptionUtils.Timestamp.class, new CaptionUtils.TimestampDeserializer())
                                        .create();
                                Type type = new TypeToken<List<CaptionUtils.Timestamp>>() {
                                }.getType();
                                List<CaptionUtils.Timestamp> timestamps = gson.fromJson(results.get("timestamps"), type);
                                // The parsed word timestamps are grouped into caption lines with
                                // the arguments 100 and 1.5f before sending.
                                List<CaptionUtils.Timestamp> grouped = CaptionUtils.groupWordsToLines(timestamps, 100, 1.5f);
                                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) nearbyPlayer), new CaptionPacket(grouped));
                            } else {
                                nearbyPlayer.m_213846_(Component.m_237113_("<" + villager.m_7755_().getString() + "> " + results.get("script").getAsString()));
                            }
                        }
                    }).exceptionally(e -> {
                        e.printStackTrace();
                        return null;
                    });
                }
            }
        }
    }
}
