/*
 * Exercises the mod end to end against one shared server. Helpers create a level, a villager at
 * the origin and players at a given x, push Opus-encoded 20 ms microphone frames for a player, and
 * wait for the silence sweep and the queued AI scripts to finish. The tests then check the written
 * server config and its reloads, capability saving and loading, distance-limited listening, the
 * reply path from transcript through memory, chat and villager audio, the login handshake, caption
 * drawing and grouping, and the refusal of bad captions. Config fields, PacketHandler.pcmPackets
 * and CaptionManager outlive each test, so tests restore what they change, remove their own buffer
 * entries or clear captions first.
 */
package com.mivatia.villagerai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivatia.locrowai.api.AIContext;
import com.mivatia.locrowai.api.runtime.Call;
import com.mivatia.locrowai.api.runtime.Script;
import com.mivatia.locrowai.api.runtime.ScriptBuilder;
import com.mivatia.villagerai.memories.VillagerMemories;
import com.mivatia.villagerai.memories.VillagerMemoryProvider;
import com.mivatia.villagerai.networking.CaptionPacket;
import com.mivatia.villagerai.networking.HandshakeManager;
import com.mivatia.villagerai.networking.ModHandshakePacket;
import com.mivatia.villagerai.networking.ModNetwork;
import com.mivatia.villagerai.personality.VillagerPersonality;
import com.mivatia.villagerai.personality.VillagerPersonalityProvider;
import com.mivatia.villagerai.util.CaptionManager;
import com.mivatia.villagerai.util.CaptionUtils;
import com.mivatia.villagerai.util.CaptionUtils.Timestamp;

import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.DrawnString;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host's part: the mod is loaded once (its registrations are static), with one started server and voice chat server. */
class VillagerAITest {
    static ModLoader loader;
    static MinecraftServer server;
    /**
     * Path of the server config file inside the temporary server folder; tests read it for the
     * defaults, rewrite it and then reload.
     */
    static Path config;
    static VoicechatServerApi voice;

    @BeforeAll
    static void start() throws Exception {
        // The mod is loaded before the server starts, so its server config spec is already
        // registered when the server writes serverconfig/villagerai-server.toml.
        loader = ModLoader.load(VillagerAI.class);
        // A fresh temporary folder on each run, so the config file starts out as the defaults
        // written by the server.
        Path serverDir = Files.createTempDirectory("villagerai-server");
        config = serverDir.resolve("serverconfig/villagerai-server.toml");
        server = new MinecraftServer(serverDir);
        server.start();
        loader.getVoicechat().start();
        // This is the API instance that the voice chat test expects Plugin to hold as well.
        voice = loader.getVoicechat().getApi();
    }

    /**
     * Each call gives a separate level on the shared server, so entities added by earlier tests
     * belong to other levels.
     */
    static Level level() {
        return new Level(server, Level.f_46428_);
    }

    /**
     * The villager stands at x = 0, y = 64, z = 0 as a level 1 plains farmer, so a player's x
     * argument below is its distance from this villager.
     */
    static Villager villager(Level level) {
        Villager villager = new Villager(level, new VillagerData(new VillagerType("plains"), new VillagerProfession("farmer"), 1));
        villager.m_6034_(0, 64, 0);
        level.m_7967_(villager);
        return villager;
    }

    static ServerPlayer player(Level level, String name, double x) {
        // Players share the villager's y and z, so x alone sets the distance; each one is also
        // handed to the server's player list through m_11261_.
        ServerPlayer player = new ServerPlayer(level, name);
        player.m_6034_(x, 64, 0);
        server.m_6846_().m_11261_(player);
        return player;
    }

    /** The player's voice chat client sends that many 20 ms packets of a tone (or of silence). */
    static void speak(ServerPlayer player, int frames, boolean loud) {
        OpusEncoder encoder = new OpusEncoder();
        for (int f = 0; f < frames; f++) {
            // 960 samples at 48 kHz make one 20 ms frame, so 50 frames are exactly one second of
            // audio.
            short[] frame = new short[960];
            // A 220 Hz sine at amplitude 8000, with the phase taken from f * 960 + i so the tone
            // runs on across frames; when loud is false the loop never runs and the frame stays
            // all zeros.
            for (int i = 0; loud && i < frame.length; i++) frame[i] = (short) (8000 * Math.sin(2 * Math.PI * 220 * (f * 960 + i) / 48000));
            loader.getVoicechat().receiveMicrophonePacket(player, encoder.encode(frame));
        }
    }

    /** After 400 ms of silence the tick sweep starts the reply; scripts run in order, so an empty one ends after it. */
    static void awaitReply() throws Exception {
        // 450 ms clears the 400 ms silence window with 50 ms to spare, so the next tick treats the
        // recording as finished.
        Thread.sleep(450);
        server.tick();
        // Joining the empty script returns only once every script queued before it, including
        // those of the reply started by the tick, has completed.
        loader.getAiContext().execute(new ScriptBuilder().build()).join();
    }

    static <T> T cap(Entity entity, Capability<T> cap) {
        // ifPresent only takes a consumer, so the value is collected into a list; an entity
        // without the capability yields null, which the capability test asserts.
        List<T> found = new ArrayList<>();
        entity.getCapability(cap).ifPresent(found::add);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<EntityAudioChannel> channels(Villager villager) {
        // Channels are matched by identity of the entity they follow, so only audio played from
        // this villager counts.
        return voice.getChannels().stream().filter(c -> c.getEntity().getEntity() == villager).toList();
    }

    static List<DrawnString> hud() {
        GuiGraphics gui = new GuiGraphics();
        // Posting the post-render event lets the mod's HUD listener draw captions into this
        // GuiGraphics, which records each string with its position and colour.
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        return gui.getDrawn();
    }

    @Test
    void loadingRegistersTheServerConfigAndBothMessages() throws Exception {
        String written = Files.readString(config);
        // The file is written at server start from the mod's config spec, so its comment lines and
        // default values can be checked as plain text.
        assertTrue(written.contains("# What hugging face repository do you want to use for the backend llm?"), written);
        assertTrue(written.contains("llmRepo = \"bartowski/Llama-3.2-1B-Instruct-GGUF\""), written);

        // An unregistered message would be refused; to a player with no client here it goes nowhere.
        ServerPlayer stranger = player(level(), "Stranger", 0);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> stranger), new ModHandshakePacket());
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> stranger), new CaptionPacket(List.of()));
    }

    @Test
    void configValuesAreCopiedOnLoadAndReload() throws Exception {
        // The default file is kept so the finally block can put it back, leaving later tests with
        // default Config values.
        String defaults = Files.readString(config);
        try {
            Files.writeString(config, """
                    commonVillagerProperties = "Speak softly."
                    villagerPersonalityChoices = ["grumpy", "cheerful"]
                    villagerVoicePreset = "af_bella"
                    langCode = "b"
                    villagerVoiceSpeed = 0.9
                    villagerTemperature = 0.2
                    llmRepo = "someone/tiny-llm"
                    llmFile = "tiny.gguf"
                    whisperSize = "base"
                    ctxSize = 1024
                    """);
            // Reloading is what copies the file's values into the static Config fields; editing
            // the file alone changes nothing the mod reads.
            server.reloadConfigs();
            assertEquals(List.of("Speak softly.", List.of("grumpy", "cheerful"), "af_bella", "b", 0.9, 0.2, "someone/tiny-llm", "tiny.gguf", "base", 1024),
                    List.of(Config.commonVillagerProperties, Config.villagerPersonalityChoices, Config.villagerVoicePreset, Config.langCode,
                            Config.villagerVoiceSpeed, Config.villagerTemperature, Config.llmRepo, Config.llmFile, Config.whisperSize, Config.ctxSize));

            // At server start the file is read again; a value missing from it keeps its default.
            Files.writeString(config, "whisperSize = \"tiny\"\n");
            server.start();
            assertEquals("tiny", Config.whisperSize);
            assertEquals("bartowski/Llama-3.2-1B-Instruct-GGUF", Config.llmRepo);
            // The default personality list has ten entries, so this shows the value from the first
            // write was not kept.
            assertEquals(10, Config.villagerPersonalityChoices.size());
        } finally {
            Files.writeString(config, defaults);
            // Reloaded again because the Config statics only change on load; without this, later
            // tests would still see whisperSize as tiny.
            server.reloadConfigs();
        }
    }

    @Test
    void personalityAndMemoriesSurviveSaveAndLoad() {
        Level level = level();
        Villager villager = villager(level);
        String traits = cap(villager, VillagerPersonalityProvider.VILLAGER_PERSONALITY).getTraits();
        VillagerMemories memories = cap(villager, VillagerMemoryProvider.VILLAGER_MEMORIES);
        // Two messages with both roles, so the saved list holds more than one entry and its order
        // counts in the comparison below.
        memories.addMessage(new VillagerMemories.Message("user", "Hello"));
        memories.addMessage(new VillagerMemories.Message("assistant", "Go away"));

        // The whole entity tag, both capabilities included, is taken before the villager is
        // removed.
        CompoundTag saved = villager.serializeNBT();
        villager.m_146870_();
        Villager reloaded = villager(level);
        // The new villager gets a message first, so the equality below shows that loading replaces
        // the memories instead of adding to them.
        cap(reloaded, VillagerMemoryProvider.VILLAGER_MEMORIES).addMessage(new VillagerMemories.Message("user", "replaced"));
        reloaded.deserializeNBT(saved);

        // The m_20148_ value is read back from the saved tag, so the reloaded entity carries the
        // original villager's identity.
        assertEquals(villager.m_20148_(), reloaded.m_20148_());
        assertEquals(traits, cap(reloaded, VillagerPersonalityProvider.VILLAGER_PERSONALITY).getTraits());
        assertEquals(memories.getMessages(), cap(reloaded, VillagerMemoryProvider.VILLAGER_MEMORIES).getMessages());
    }

    @Test
    void personalityIsPickedFromTheConfigOnceAndNonVillagersGetNoCapability() {
        VillagerPersonality personality = cap(villager(level()), VillagerPersonalityProvider.VILLAGER_PERSONALITY);
        // Kept for the finally block, since every villager created later reads
        // Config.villagerPersonalityChoices.
        List<String> choices = Config.villagerPersonalityChoices;
        String traits = personality.getTraits();
        assertTrue(choices.contains(traits));
        try {
            // Changing the choices after creation leaves the existing traits alone: the pick
            // happens once, not on each getTraits call.
            Config.villagerPersonalityChoices = List.of("something else");
            assertEquals(traits, personality.getTraits());
            // With no choices at all, a new villager gets the empty string rather than an error.
            Config.villagerPersonalityChoices = List.of();
            assertEquals("", cap(villager(level()), VillagerPersonalityProvider.VILLAGER_PERSONALITY).getTraits());
        } finally {
            Config.villagerPersonalityChoices = choices;
        }

        ServerPlayer player = player(level(), "Capless", 0);
        // A player is not a villager, so cap finds neither capability and returns null.
        assertNull(cap(player, VillagerPersonalityProvider.VILLAGER_PERSONALITY));
        assertNull(cap(player, VillagerMemoryProvider.VILLAGER_MEMORIES));
    }

    @Test
    void voiceChatPluginRegistersTheCategoryAndRoutesPackets() {
        // The category's id is villagers and its name is Villagers; the reply test later checks
        // that channels use this id.
        assertEquals("Villagers", voice.getVolumeCategories().get("villagers").name());
        // Identity, not equality: the plugin must hold the very API instance that the voice chat
        // server handed out.
        assertTrue(Plugin.voicechatServerApi == voice);

        Level level = level();
        villager(level);
        ServerPlayer player = player(level, "Router", 2);
        // At x = 2 the player is within listening range of the villager, so three loud frames
        // reach PacketHandler.
        speak(player, 3, true);
        // remove both fetches the entry and drops it, so this player's buffer does not carry into
        // other tests; an update time above zero shows a packet was appended.
        assertTrue(PacketHandler.pcmPackets.remove(player.m_20148_()).getLastUpdateTime() > 0);
    }

    @Test
    void aiHookDeclaresTheRoutesAndRegistersTheVillagerModel() {
        // Loading villager/model works only after the mod has declared the rvc extension and
        // registered a model card that holds this model.
        Script load = new ScriptBuilder().then(new Call().call("/rvc/load").feed("model_name", "villager/model").feed("overwrite", false)).build();
        loader.getAiContext().execute(load).join();

        // A context the mod never touched fails first because rvc is undeclared, and still fails
        // after declaring it because no model card is registered; the failure comes out of join as
        // a CompletionException.
        AIContext withoutHook = new AIContext();
        assertThrows(CompletionException.class, () -> withoutHook.execute(load).join());
        withoutHook.declareExtension("rvc");
        assertThrows(CompletionException.class, () -> withoutHook.execute(load).join());
    }

    @Test
    void listeningBuffersOnlyWithinSixteenBlocksOfAVillager() throws Exception {
        Level level = level();
        villager(level);
        // 15 blocks is inside the sixteen-block range, 18 is outside it.
        ServerPlayer near = player(level, "Near", 15);
        ServerPlayer far = player(level, "Far", 18);
        speak(near, 4, true);
        speak(far, 4, true);
        // 4 frames × 960 samples × 2 bytes per 16-bit sample = 7680 bytes once the base64 is
        // decoded.
        assertEquals(4 * 960 * 2, Base64.getDecoder().decode(PacketHandler.pcmPackets.remove(near.m_20148_()).getBase64()).length);
        // The far player still gets a buffer entry, but nothing is appended to it, so its base64
        // is empty.
        assertEquals("", PacketHandler.pcmPackets.get(far.m_20148_()).getBase64());

        int channelsBefore = voice.getChannels().size();
        awaitReply();
        // The sweep drops the far player's empty buffer without producing a reply: no new audio
        // channel and no chat line.
        assertFalse(PacketHandler.pcmPackets.containsKey(far.m_20148_()));
        assertEquals(channelsBefore, voice.getChannels().size());
        assertTrue(far.getMessages().isEmpty());
    }

    @Test
    void replyIsRememberedSpokenAndSentToNearPlayers() throws Exception {
        Level level = level();
        Villager villager = villager(level);
        ServerPlayer speaker = player(level, "Speaker", 3);
        // At 18 blocks this player is out of listening range yet still gets the chat line, while
        // the player at 20 blocks gets nothing.
        ServerPlayer near = player(level, "Listener", 18);
        ServerPlayer far = player(level, "Faraway", 20);
        // Two points of minor positive gossip about the speaker make the prompt report a positive
        // reputation.
        villager.m_35517_().m_26191_(speaker.m_20148_(), GossipType.MINOR_POSITIVE, 2);

        // 50 frames are 48000 samples, one second, which the transcript reports as 1.0 seconds.
        speak(speaker, 50, true);
        awaitReply();

        List<VillagerMemories.Message> memories = cap(villager, VillagerMemoryProvider.VILLAGER_MEMORIES).getMessages();
        assertEquals(new VillagerMemories.Message("user", "Hello, this is 1.0 seconds of speech"), memories.get(0));
        String reply = memories.get(1).content();
        // The reply was made from the player's line, after profile, rules and personality.
        assertEquals("I heard Speaker (Reputation=positive): Hello, this is 1.0 seconds of speech after 4 messages.", reply);
        // The speaker never sent the handshake, so the reply arrives as exactly one chat line
        // prefixed with <Villager> instead of as captions.
        assertEquals(List.of("<Villager> " + reply), speaker.getMessages().stream().map(c -> c.getString()).toList());
        assertEquals("<Villager> " + reply, near.getMessages().get(0).getString());
        assertTrue(far.getMessages().isEmpty());

        EntityAudioChannel channel = channels(villager).get(0);
        assertEquals("villagers", channel.getCategory());
        // The reply plays on a channel in the villagers category that carries 16 blocks.
        assertEquals(16f, channel.getDistance());
        // Frames go out after the reply has returned, so a short wait is needed before any appear.
        Thread.sleep(100);
        assertFalse(channel.getSentFrames().isEmpty());
    }

    @Test
    void replyWaitsForSilenceAndEmptyTranscriptDoesNothing() throws Exception {
        Level level = level();
        Villager villager = villager(level);
        ServerPlayer speaker = player(level, "Whisperer", 3);

        // Ten all-zero frames still fill the player's buffer, but they hold no sound, so the
        // transcript is empty.
        speak(speaker, 10, false);
        // A tick right after speaking falls inside the 400 ms silence window, so the buffer is
        // kept.
        server.tick();
        assertTrue(PacketHandler.pcmPackets.containsKey(speaker.m_20148_()));

        awaitReply();
        // Once the window has passed, the buffer is removed even though the empty transcript leads
        // to no memory, channel or chat.
        assertFalse(PacketHandler.pcmPackets.containsKey(speaker.m_20148_()));
        assertTrue(cap(villager, VillagerMemoryProvider.VILLAGER_MEMORIES).getMessages().isEmpty());
        assertTrue(channels(villager).isEmpty());
        assertTrue(speaker.getMessages().isEmpty());
    }

    @Test
    void villagerDoesNotTalkOverItselfAndZeroReputationIsNegative() throws Exception {
        Level level = level();
        Villager villager = villager(level);
        ServerPlayer speaker = player(level, "Chatterbox", 3);

        speak(speaker, 10, true);
        awaitReply();
        speak(speaker, 10, true);
        awaitReply();

        // There is no gossip about this speaker, and a reputation of zero is reported as negative.
        assertTrue(speaker.getMessages().get(0).getString().contains("Chatterbox (Reputation=negative)"));
        // Both turns are remembered: two user lines and two replies.
        assertEquals(4, cap(villager, VillagerMemoryProvider.VILLAGER_MEMORIES).getMessages().size());
        List<EntityAudioChannel> channels = channels(villager);
        assertEquals(2, channels.size());
        assertFalse(channels.get(0).getSentFrames().isEmpty());
        // The second reply still gets a channel of its own but sends no frames, which is what the
        // test name calls not talking over itself.
        assertTrue(channels.get(1).getSentFrames().isEmpty());
    }

    @Test
    void loginMarksThePlayerAndLogoutClearsIt() {
        ServerPlayer player = player(level(), "Modded", 0);
        ServerPlayer other = player(level(), "Vanilla", 0);
        // Logging in through the client sends the handshake packet, which marks only this player
        // on the server.
        Minecraft.m_91087_().login(player);
        assertTrue(HandshakeManager.hasMod(player));
        assertFalse(HandshakeManager.hasMod(other));
        // After m_11286_ on the player list the mark is gone, since the logout listener removes
        // it.
        server.m_6846_().m_11286_(player);
        assertFalse(HandshakeManager.hasMod(player));
    }

    @Test
    void captionsArriveOnTheHudCentredStackedAndFading() throws Exception {
        // Captions are held globally, so anything left by earlier tests is cleared first.
        CaptionManager.clear();
        ServerPlayer player = player(level(), "Reader", 0);
        Minecraft.m_91087_().login(player);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CaptionPacket(List.of(
                new Timestamp(0f, 1.2f, "Hello there "), new Timestamp(0f, 0.5f, "friend "), new Timestamp(0.3f, 0.9f, "later "))));

        List<DrawnString> first = hud();
        // The first line is centred at x = (427 - 72) / 2 = 177 with integer division, sits at y =
        // 240 - 50 = 190 and is fully opaque.
        assertEquals(List.of(new DrawnString("Hello there ", (427 - 72) / 2, 240 - 50, 0xFFFFFFFF)), first.subList(0, 1));
        // The second line sits 13 pixels above the first, at y = 177, centred by its own width at
        // x = (427 - 42) / 2 = 192.
        assertEquals(List.of("friend ", (427 - 42) / 2, 240 - 50 - 13), List.of(first.get(1).text(), first.get(1).x(), first.get(1).y()));
        // The line that lasts 0.5 s is already drawn partly faded, with an alpha between 100 and
        // 140 out of 255.
        int fading = first.get(1).color() >>> 24;
        assertTrue(fading > 100 && fading < 140, "alpha " + fading);

        Thread.sleep(600);
        List<DrawnString> later = hud();
        // 600 ms later, friend has ended at 0.5 s and is gone, later has started at 0.3 s, and
        // Hello there runs on until 1.2 s.
        assertEquals(List.of("Hello there ", "later "), later.stream().map(DrawnString::text).toList());
        assertTrue(later.get(0).color() >>> 24 < 255);
    }

    @Test
    void wordsAreGroupedByCountAndDurationWithPunctuationGlued() {
        List<Timestamp> words = List.of(new Timestamp(0f, 0.3f, "one "), new Timestamp(0.4f, 0.7f, "two "),
                new Timestamp(0.8f, 1.1f, "three "), new Timestamp(1.2f, 1.5f, "four "));
        // At most 3 words per line: the first line ends where three ends, 1.1, and the next line
        // starts 0.05 s after its first word's start, at 1.25.
        assertEquals(List.of(new Timestamp(0f, 1.1f, "one two three "), new Timestamp(1.2f + 0.05f, 1.5f, "four ")),
                CaptionUtils.groupWordsToLines(words, 3, 10f));
        // With a 1.0 s limit, adding three would stretch the line from 0 to 1.1, so the break
        // comes after two; three and four then span 0.85 to 1.5.
        assertEquals(List.of(new Timestamp(0f, 0.7f, "one two "), new Timestamp(0.8f + 0.05f, 1.5f, "three four ")),
                CaptionUtils.groupWordsToLines(words, 10, 1.0f));

        List<Timestamp> punctuated = List.of(new Timestamp(0f, 0.3f, "Hi"), new Timestamp(0.3f, 0.35f, ", "), new Timestamp(0.4f, 0.7f, "you "));
        // The comma is glued onto Hi even at one word per line, so punctuation does not count as a
        // word, and the line ends where the comma ends, 0.35.
        assertEquals(List.of(new Timestamp(0f, 0.35f, "Hi, "), new Timestamp(0.4f + 0.05f, 0.7f, "you ")),
                CaptionUtils.groupWordsToLines(punctuated, 1, 10f));
    }

    @Test
    void invalidCaptionsAreRefused() {
        // A buffer that claims 3 entries but holds only 20 zero bytes, and one that claims -1
        // entries, are both refused while decoding.
        assertThrows(IllegalArgumentException.class, () -> new CaptionPacket(new FriendlyByteBuf(Unpooled.buffer().writeInt(3).writeZero(20))));
        assertThrows(IllegalArgumentException.class, () -> new CaptionPacket(new FriendlyByteBuf(Unpooled.buffer().writeInt(-1).writeZero(20))));
        CaptionManager.clear();
        // Null text, zero duration, a start in the past and a zero-length scheduled caption are
        // all dropped without throwing; only the valid caption remains.
        CaptionManager.addCaption(null, 1f);
        CaptionManager.addCaption("no time", 0f);
        CaptionManager.scheduleCaption("in the past", -1f, 1f);
        CaptionManager.scheduleCaption("no time", 0f, 0f);
        CaptionManager.addCaption("shown", 1f);
        assertEquals(List.of("shown"), CaptionManager.snapshot().stream().map(CaptionManager.CaptionEntry::text).toList());
    }
}
