package com.mivatia.villagerai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivatia.locrowai.api.AIContext;
import com.mivatia.locrowai.api.runtime.Call;
import com.mivatia.locrowai.api.runtime.Script;
import com.mivatia.locrowai.api.runtime.ScriptBuilder;
import com.mivatia.villagerai.memories.VillagerMemories;
import com.mivatia.villagerai.memories.VillagerMemoryProvider;

import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletionException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class ConversationTest {
    private static final VoicechatServerApi VOICE = TestHost.LOADER.getVoicechat().getApi();

    private static List<VillagerMemories.Message> memories(Villager villager) {
        List<VillagerMemories.Message> messages = new ArrayList<>();
        villager.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).ifPresent(m -> messages.addAll(m.getMessages()));
        return messages;
    }

    private static List<String> chat(ServerPlayer player) {
        return player.getMessages().stream().map(Component::getString).toList();
    }

    private static List<EntityAudioChannel> channels(Villager villager) {
        return VOICE.getChannels().stream().filter(c -> c.getEntity().getEntity() == villager).toList();
    }

    @Test
    void voiceChatPluginRegistersTheCategoryAndRoutesPackets() {
        assertEquals("Villagers", VOICE.getVolumeCategories().get("villagers").name());
        assertTrue(Plugin.voicechatServerApi == VOICE);

        Level level = TestHost.level();
        TestHost.villager(level, 0);
        ServerPlayer player = TestHost.player(level, "Router", 2);
        TestHost.speak(player, 3, true);
        assertTrue(PacketHandler.pcmPackets.remove(player.m_20148_()).getLastUpdateTime() > 0);
    }

    @Test
    void aiHookDeclaresTheRoutesAndRegistersTheVillagerModel() {
        Script load = new ScriptBuilder().then(new Call().call("/rvc/load").feed("model_name", "villager/model").feed("overwrite", false)).build();
        TestHost.LOADER.getAiContext().execute(load).join();

        AIContext withoutHook = new AIContext();
        assertThrows(CompletionException.class, () -> withoutHook.execute(load).join());
        withoutHook.declareExtension("rvc");
        assertThrows(CompletionException.class, () -> withoutHook.execute(load).join());
    }

    @Test
    void listeningBuffersOnlyWithinSixteenBlocksOfAVillager() throws Exception {
        Level level = TestHost.level();
        TestHost.villager(level, 0);
        ServerPlayer near = TestHost.player(level, "Near", 15);
        ServerPlayer far = TestHost.player(level, "Far", 18);
        TestHost.speak(near, 4, true);
        TestHost.speak(far, 4, true);
        assertEquals(4 * 960 * 2, Base64.getDecoder().decode(PacketHandler.pcmPackets.remove(near.m_20148_()).getBase64()).length);
        assertEquals("", PacketHandler.pcmPackets.get(far.m_20148_()).getBase64());

        int channelsBefore = VOICE.getChannels().size();
        TestHost.awaitReply();
        assertFalse(PacketHandler.pcmPackets.containsKey(far.m_20148_()));
        assertEquals(channelsBefore, VOICE.getChannels().size());
        assertTrue(far.getMessages().isEmpty());
    }

    @Test
    void replyIsRememberedSpokenAndSentToNearPlayers() throws Exception {
        Level level = TestHost.level();
        Villager villager = TestHost.villager(level, 0);
        ServerPlayer speaker = TestHost.player(level, "Speaker", 3);
        ServerPlayer near = TestHost.player(level, "Listener", 18);
        ServerPlayer far = TestHost.player(level, "Faraway", 20);
        villager.m_35517_().m_26191_(speaker.m_20148_(), GossipType.MINOR_POSITIVE, 2);

        TestHost.speak(speaker, 50, true);
        TestHost.awaitReply();

        List<VillagerMemories.Message> memories = memories(villager);
        assertEquals(2, memories.size());
        assertEquals(new VillagerMemories.Message("user", "Hello, this is 1.0 seconds of speech"), memories.get(0));
        String reply = memories.get(1).content();
        // The reply was made from the player's line, after profile, rules and personality.
        assertEquals("I heard Speaker (Reputation=positive): Hello, this is 1.0 seconds of speech after 4 messages.", reply);
        assertEquals(List.of("<Villager> " + reply), chat(speaker));
        assertEquals(List.of("<Villager> " + reply), chat(near));
        assertTrue(far.getMessages().isEmpty());

        EntityAudioChannel channel = channels(villager).get(0);
        assertEquals("villagers", channel.getCategory());
        assertEquals(16f, channel.getDistance());
        Thread.sleep(100);
        assertFalse(channel.getSentFrames().isEmpty());
    }

    @Test
    void replyWaitsForSilenceAndEmptyTranscriptDoesNothing() throws Exception {
        Level level = TestHost.level();
        Villager villager = TestHost.villager(level, 0);
        ServerPlayer speaker = TestHost.player(level, "Whisperer", 3);

        TestHost.speak(speaker, 10, false);
        TestHost.SERVER.tick();
        assertTrue(PacketHandler.pcmPackets.containsKey(speaker.m_20148_()));

        TestHost.awaitReply();
        assertFalse(PacketHandler.pcmPackets.containsKey(speaker.m_20148_()));
        assertTrue(memories(villager).isEmpty());
        assertTrue(channels(villager).isEmpty());
        assertTrue(speaker.getMessages().isEmpty());
    }

    @Test
    void villagerDoesNotTalkOverItselfAndZeroReputationIsNegative() throws Exception {
        Level level = TestHost.level();
        Villager villager = TestHost.villager(level, 0);
        ServerPlayer speaker = TestHost.player(level, "Chatterbox", 3);

        TestHost.speak(speaker, 10, true);
        TestHost.awaitReply();
        TestHost.speak(speaker, 10, true);
        TestHost.awaitReply();

        assertTrue(chat(speaker).get(0).contains("Chatterbox (Reputation=negative)"));
        assertEquals(4, memories(villager).size());
        List<EntityAudioChannel> channels = channels(villager);
        assertEquals(2, channels.size());
        assertFalse(channels.get(0).getSentFrames().isEmpty());
        assertTrue(channels.get(1).getSentFrames().isEmpty());
    }
}
