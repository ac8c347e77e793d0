/*
 * Turns players' voice-chat audio into spoken villager replies. receivePacket decodes each
 * microphone packet and appends it to a per-player PCM buffer while some villager is within reach.
 * Two ConcurrentHashMaps keyed by player UUID keep that buffer and its decoder between packets. On
 * server level ticks, onLevelTick treats a buffer untouched for more than 400 ms as a finished
 * utterance, drops both map entries, and runs a ScriptBuilder script that transcribes the audio,
 * asks a chat model for the nearest villager's answer and synthesises speech. The script's
 * callback stores the exchange in the villager's memories, plays the audio and shows the words to
 * nearby players.
 */
package com.mivatia.villagerai;

import com.mivatia.locrowai.api.Call;
import com.mivatia.locrowai.api.Conditional;
import com.mivatia.locrowai.api.Script;
import com.mivatia.locrowai.api.ScriptBuilder;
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
     * An entry is created on a player's first microphone packet, even when no villager is near,
     * and stays until the tick sweep removes it.
     */
    public static Map<UUID, PCMStorage> pcmPackets = new ConcurrentHashMap<>();
    /**
     * One decoder per speaker. It is removed together with the buffer, so the speaker's next
     * utterance gets a newly constructed decoder.
     */
    private static Map<UUID, OpusDecoderWrapper> decoderWrappers = new ConcurrentHashMap<>();

    /**
     * Called by the voice chat API for each microphone packet, as registered in Plugin. Inside the
     * try block, any exception is printed and that packet is dropped.
     */
    public static void receivePacket(MicrophonePacketEvent event) {
        // requireNonNull sits outside the try block, so a packet without a sender connection
        // throws to the caller instead of being caught here.
        UUID uuid = Objects.requireNonNull(event.getSenderConnection()).getPlayer().getUuid();

        // Create the necessary wrappers if we don't have them yet
        PCMStorage pcmStorage = pcmPackets.computeIfAbsent(uuid, k -> new PCMStorage(1440000));
        OpusDecoderWrapper decoderWrapper = decoderWrappers.computeIfAbsent(uuid, k -> new OpusDecoderWrapper());

        try {
            Player player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(uuid);
            Level level = player.m_9236_();
            // The search box is m_20191_() enlarged by m_82400_(16.0). The villager with the
            // smallest m_20280_ value against the player is chosen, and orElse(null) covers an
            // empty search.
            AABB boundingBox = player.m_20191_().m_82400_(16.0);
            Villager closestVillager = level.m_45976_(Villager.class, boundingBox).stream()
                .min(Comparator.comparingDouble(villager -> villager.m_20280_(player)))
                .orElse(null);

            // Only buffer speech while a villager is close enough to hear it
            if (closestVillager != null) {
                MicrophonePacket packet = (MicrophonePacket) event.getPacket();
                // Only buffered packets are decoded, so audio sent while no villager is near is
                // discarded rather than stored.
                short[] pcm48 = decoderWrapper.decode(packet.getOpusEncodedData());
                pcmStorage.appendPacket(pcm48);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forge fires level ticks per level and per side. The two early returns leave a single
     * server-side level to do the sweep, so the shared maps are processed once per tick rather
     * than once for each loaded level.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.side == LogicalSide.CLIENT) return;

        if (!event.level.m_46472_().equals(Level.f_46428_)) return;

        long currentTime = System.currentTimeMillis();
        // A speaker counts as finished once more than 400 ms pass since their last update. For
        // example, a last update at 10000 ms flushes on a tick at 10401 ms (401 > 400) but not on
        // a tick at 10400 ms.
        long timeoutMillis = 400;

        // Remove timed out users
        Iterator<Map.Entry<UUID, PCMStorage>> iterator = pcmPackets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PCMStorage> entry = iterator.next();
            if (currentTime - entry.getValue().getLastUpdateTime() > timeoutMillis) {

                // If the level yields no server, the entry is left in place and checked again on a
                // later tick.
                if (event.level != null && event.level.m_7654_() != null) {

                    UUID uuid = entry.getKey();
                    // Both entries go before any reply work, so the player's next packet starts a
                    // new buffer, while the captured entry still supplies this utterance's audio
                    // through getBase64. The removal happens whether or not a player or villager
                    // is found afterwards.
                    iterator.remove();
                    decoderWrappers.remove(uuid);

                    Player player = event.level.m_7654_().m_6846_().m_11259_(uuid);
                    // A player who left after speaking leaves nothing to answer, and the removed
                    // audio is simply dropped.
                    if (player == null) continue;
                    AABB boundingBox = player.m_20191_().m_82400_(16.0);
                    Level level = player.m_9236_();
                    // The villager is chosen again at flush time with the same rule as
                    // receivePacket, so it may differ from the one that was near while the player
                    // spoke.
                    Villager closestVillager = level.m_45976_(Villager.class, boundingBox).stream()
                            .min(Comparator.comparingDouble(villager -> villager.m_20280_(player)))
                            .orElse(null);

                    if (closestVillager != null) {
                        // Initiate script

                        ScriptBuilder builder = new ScriptBuilder();

                        // Init Chat History
                        String villagerProfile = new VillagerProfile(closestVillager).toString();
                        // Messages are ordered as profile, shared properties, personality traits,
                        // stored memories and then the new user line, so earlier exchanges come
                        // before the current request.
                        List<VillagerMemories.Message> apiChatHistory = new ArrayList<>(List.of(
                            new VillagerMemories.Message("system", villagerProfile),
                            new VillagerMemories.Message("system", Config.commonVillagerProperties)
                        ));
                        // Both capabilities are optional; a villager without one simply leaves
                        // that part out of the prompt.
                        closestVillager.getCapability(VillagerPersonalityProvider.VILLAGER_PERSONALITY).ifPresent(
                            personality -> apiChatHistory.add(new VillagerMemories.Message("system", personality.getTraits()))
                        );
                        closestVillager.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).ifPresent(
                            memories -> apiChatHistory.addAll(memories.getMessages())
                        );
                        
                        // The predicate accepts every gossip type. Only a result above zero reads
                        // as "positive", so a neutral 0 is sent as "negative".
                        String reputation = closestVillager.m_35517_().m_26195_(
                            uuid,
                            gossipType -> true
                        ) > 0 ? "positive" : "negative";
                        // For a player named PlayerOne with a positive result this builds
                        // "PlayerOne (Reputation=positive): {{ whisper.transcript }}", and the
                        // script fills the placeholder with the transcript.
                        String layout = player.m_7755_().getString() + " (Reputation="
                            + reputation + "): {{ whisper.transcript }}";
                        apiChatHistory.add(new VillagerMemories.Message("user", layout));
                        // The transcript length from the len call decides which of the two final
                        // steps runs. An empty transcript (length 0) skips the chat, speech and
                        // audio conversion calls.
                        Conditional condition = new Conditional("{{ len.length }}", Conditional.Operation.GREATER_THAN, 0);

                        // Only generate a reply when the transcript is not empty
                        builder
                            .then(
                                new Call()
                                .call("/base64/decode")
                                .feed("base64", entry.getValue().getBase64())
                            )
                            .then(
                                new Call()
                                .call("/audio/pcm_cache")
                                .feed("audio", "{{ ^bytes }}")
                                .feed("samplerate", 48000)
                                .feed("channels", 1)
                                .feed("dtype", "int16")
                            )
                            .then(
                                new Call("whisper")
                                .call("/whisper/infer")
                                .feed("path", "{{ ^path }}")
                            )
                            .then(
                                new Call("len")
                                .call("/utils/length")
                                .feed("value", "{{ ^transcript }}")
                            )
                            .then(
                                new Call()
                                .call(
                                    new Call("llm")
                                        .call("/llm/chat")
                                        .feed("temperature", Config.villagerTemperature)
                                        .feed("messages", apiChatHistory)
                                )
                                .call(
                                    new Call("tts")
                                        .call("/tts")
                                        .feed("text", "{{ ^content }}")
                                        .feed("voice", Config.villagerVoicePreset)
                                        .feed("speed", Config.villagerVoiceSpeed)
                                )
                                .call(new Call()
                                    .call("/rvc/infer")
                                    .feed("model", "villager")
                                    .feed("audio", "{{ ^audio }}")
                                )
                                .call(new Call()
                                    .call("/audio/wav_to_pcm")
                                    .feed("audio", "{{ ^audio }}")
                                )
                                .call(new Call()
                                    .call("/base64/encode")
                                    .feed("bytes", "{{ ^audio }}")
                                )
                                .call(
                                    new Call("out")
                                        .call("/utils/vars")
                                        .feed("audio", "{{ ^base64 }}")
                                        .feed("request", "{{ whisper.transcript }}")
                                        .feed("script", "{{ llm.content }}")
                                        .feed("timestamps", "{{ tts.timestamps }}")
                                )
                                .condition(condition)
                            )
                            .then(
                                new Call("out")
                                    .call("/utils/vars")
                                    .feed("audio", "")
                                    .feed("request", "")
                                    .feed("script", "")
                                    .feed("timestamps", "")
                                    .condition(Conditional.not(condition))
                            )
                                .returns("audio", "{{ out.audio }}")
                                .returns("request", "{{ out.request }}")
                                .returns("script", "{{ out.script }}")
                                .returns("timestamps", "{{ out.timestamps }}");
                         
                        // Both branches define a call named out with the same four keys, so the
                        // returns resolve either way, and the empty branch yields an empty audio
                        // string. Calls given a name (whisper, len, llm, tts, out) are the ones
                        // whose results later steps read by name. The buffered audio enters as
                        // base64 in the first step.
                        Script script = builder.build();

                        // The callback uses closestVillager, player and level as captured on this
                        // tick, and works with those objects as they are when the response
                        // arrives.
                        script.execute((response) -> {
                            String aud = response.get("audio").getAsString();
                            // An empty audio string is what the no-transcript branch returns, so
                            // in that case nothing is stored, played or shown.
                            if (aud.isEmpty()) return;

                            byte[] rawPcmBytes = Base64.getDecoder().decode(aud);
                            // The reply is read as little-endian 16-bit samples. For example,
                            // 96000 bytes give 48000 shorts, and an odd trailing byte is left out
                            // of the short view.
                            ByteBuffer buffer = ByteBuffer.wrap(rawPcmBytes).order(ByteOrder.LITTLE_ENDIAN);
                            ShortBuffer shortBuffer = buffer.asShortBuffer();
                            short[] audio = new short[shortBuffer.remaining()];
                            shortBuffer.get(audio);

                            // Store results in memory
                            closestVillager.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).ifPresent(
                                memories -> {
                                    // The user side stores only the bare transcript, not the name
                                    // and reputation line sent to the model, so later prompts
                                    // replay memories in that plainer form.
                                    memories.addMessage(new VillagerMemories.Message( // user message
                                        "user",
                                        response.get("request").getAsString()
                                    ));

                                    memories.addMessage(new VillagerMemories.Message( // assistant message
                                        "assistant",
                                        response.get("script").getAsString()
                                    ));
                                }
                            );

                            VillagerVoice.play(closestVillager, audio);

                            // Listeners are found around the speaking player's box, not around the
                            // villager.
                            List<Player> players = level.m_45976_(Player.class, player.m_20191_().m_82400_(16.0));
                            for (Player nearPlayer : players) {
                                // Players recorded by the handshake get timed captions; all others
                                // get the reply as a chat line of the form <VillagerName> text.
                                if (HandshakeManager.hasMod((ServerPlayer)nearPlayer)) {
                                    Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(CaptionUtils.Timestamp.class, new CaptionUtils.TimestampDeserializer())
                                        .create();
                                    Type listType = new TypeToken<List<CaptionUtils.Timestamp>>() {}.getType();
                                    // The timestamps element is parsed through the custom
                                    // deserializer and grouped with the arguments 100 and 1.5f
                                    // before it is sent in a CaptionPacket.
                                    List<CaptionUtils.Timestamp> timestamps = gson.fromJson(response.get("timestamps"), listType);
                                    List<CaptionUtils.Timestamp> grouped = CaptionUtils.groupWordsToLines(timestamps, 100, 1.5f);
                                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) nearPlayer), new CaptionPacket(grouped));
                                } else {
                                    nearPlayer.m_213846_(Component.m_237113_("<" + closestVillager.m_7755_().getString() + "> " + response.get("script").getAsString()));
                                }
                            }
                            
                        });
                    }

                }
            }
        }
    }
}
