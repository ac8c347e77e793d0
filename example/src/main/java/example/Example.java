// The host's part, and no more: it loads the mod through the stand-in loader, plays the Minecraft
// server, the voice chat server, LocrowAI and one client, and lets a player speak to a villager.
package example;

import com.mivatia.locrowai.api.runtime.ScriptBuilder;
import com.mivatia.villagerai.PacketHandler;
import com.mivatia.villagerai.VillagerAI;
import com.mivatia.villagerai.VillagerVoice;
import com.mivatia.villagerai.memories.VillagerMemoryProvider;
import com.mivatia.villagerai.networking.HandshakeManager;
import com.mivatia.villagerai.personality.VillagerPersonalityProvider;

import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

public class Example {
    /**
     * Each argument is a WAV file, and each file gets one turn: a new villager, Steve's speech
     * streamed as timed microphone packets, a wait for the reply, then a printout of what every
     * player saw and heard.
     */
    public static void main(String[] args) throws Exception {
        ModLoader loader = ModLoader.load(VillagerAI.class);
        MinecraftServer server = new MinecraftServer(Path.of("run"));
        server.start();
        loader.getVoicechat().start();

        Level level = new Level(server, Level.f_46428_);
        List<ServerPlayer> players = List.of(new ServerPlayer(level, "Steve"), new ServerPlayer(level, "Alex"), new ServerPlayer(level, "Notch"));
        players.get(0).m_6034_(2, 64, 0);
        players.get(1).m_6034_(-3, 64, 2);
        players.get(2).m_6034_(100, 64, 100);
        players.forEach(server.m_6846_()::m_11261_);
        ServerPlayer steve = players.get(0);
        Minecraft.m_91087_().login(steve);
        // Going by the printed line, Steve is the only player marked as having the mod, Alex
        // stands near him and Notch is out of range.
        System.out.println("Steve logged in with the mod; marked: " + HandshakeManager.hasMod(steve) + ". Alex is near without it, Notch far away.");

        Villager villager = null;
        for (String wav : args) {
            // Holds the previous turn's villager; it is null on the first file, so the first
            // villager starts with no loaded state.
            Villager last = villager;
            villager = new Villager(level, new VillagerData(new VillagerType("plains"), new VillagerProfession("farmer"), 2));
            villager.m_6034_(0, 64, 0);
            villager.m_6616_().add(new MerchantOffer(new ItemStack("Wheat", 20), ItemStack.f_41583_, new ItemStack("Emerald", 1), 0, 16, 0));
            villager.m_6616_().add(new MerchantOffer(new ItemStack("Emerald", 1), ItemStack.f_41583_, new ItemStack("Bread", 6), 16, 16, 2));
            villager.m_35517_().m_26191_(steve.m_20148_(), GossipType.TRADING, 3);
            level.m_7967_(villager);
            if (last != null) {
                // The new villager takes over the previous villager's saved data, so later files
                // talk to the same reloaded villager state.
                CompoundTag saved = last.serializeNBT();
                last.m_146870_();
                villager.deserializeNBT(saved);
                System.out.println("\n(The villager was saved and loaded again, as on a chunk unload.)");
            }

            System.out.println("\n== Steve says " + wav);
            // Each player's message count before this turn, so the chat printout only lists lines
            // from this turn.
            int[] heard = players.stream().mapToInt(p -> p.getMessages().size()).toArray();
            List<EntityAudioChannel> channels = loader.getVoicechat().getApi().getChannels();
            // Channels at or beyond this index were opened during this turn.
            int channelsBefore = channels.size();
            // The voice chat client: 20 ms Opus packets of 960 samples, while the server ticks every 50 ms.
            short[] speech = readWav(new File(wav));
            OpusEncoder encoder = new OpusEncoder();
            long start = System.currentTimeMillis();
            long nextTick = start;
            // Each step sends 960 samples, which is 20 ms at 48 kHz. Arrays.copyOfRange pads past
            // the end with zeros, so 50,000 samples give 53 packets, and the last one holds 80
            // real samples and 880 zeros.
            for (int i = 0; i < speech.length; i += 960) {
                loader.getVoicechat().receiveMicrophonePacket(steve, encoder.encode(Arrays.copyOfRange(speech, i, i + 960)));
                // At most one tick runs per packet, and nextTick moves on by 50 ms each time, so
                // about every third 20 ms packet also ticks the server.
                if (System.currentTimeMillis() >= nextTick) {
                    server.tick();
                    nextTick += 50;
                }
                // Waits until packet k's slot ends at start + (k + 1) * 20 ms; for example, packet
                // 3 is due at start + 80. Math.max keeps the delay at zero or above when the loop
                // falls behind.
                Thread.sleep(Math.max(0, start + (i / 960 + 1) * 20L - System.currentTimeMillis()));
            }
            // Ticks every 50 ms until PacketHandler.onLevelTick, after more than 400 ms of
            // silence, removes Steve's buffer; that same tick starts the script.
            while (!PacketHandler.pcmPackets.isEmpty()) {
                Thread.sleep(50);
                server.tick();
            }
            // The LocrowAI runs scripts in order: once an empty one is done, the reply has been handled.
            loader.getAiContext().execute(new ScriptBuilder().build()).join();

            // At least 10 frames run, each followed by 10 ticks of 50 ms. Frames continue while
            // VillagerVoice.speaking flags this villager, and a villager missing from the map
            // counts as silent.
            for (int frame = 0; frame < 10 || VillagerVoice.speaking.getOrDefault(villager.m_20148_(), false); frame++) {
                GuiGraphics gui = new GuiGraphics();
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
                // The unsigned shift keeps alpha in 0 to 255, so 0x80FFFFFF gives 128, where a
                // signed shift would give a negative number.
                gui.getDrawn().forEach(drawn -> System.out.printf("Steve's HUD: \"%s\" at (%d, %d) colour %08X (alpha %d)%n",
                        drawn.text(), drawn.x(), drawn.y(), drawn.color(), drawn.color() >>> 24));
                for (int t = 0; t < 10; t++) {
                    Thread.sleep(50);
                    server.tick();
                }
            }

            for (int p = 0; p < players.size(); p++) {
                List<?> lines = players.get(p).getMessages().stream().skip(heard[p]).map(c -> c.getString()).toList();
                System.out.println(players.get(p).m_7755_().getString() + "'s chat: " + (lines.isEmpty() ? "(nothing)" : lines));
            }
            // No new channel means the script returned empty audio or failed before playing
            // anything.
            if (channels.size() == channelsBefore) System.out.println("The villager said nothing back.");
            for (EntityAudioChannel channel : channels.subList(channelsBefore, channels.size())) {
                System.out.printf("Villager channel: category %s, distance %.0f, %d Opus frames played%n",
                        channel.getCategory(), channel.getDistance(), channel.getSentFrames().size());
            }
            villager.getCapability(VillagerPersonalityProvider.VILLAGER_PERSONALITY)
                    .ifPresent(personality -> System.out.println("Villager personality: " + personality.getTraits()));
            villager.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES)
                    .ifPresent(memories -> memories.getMessages().forEach(m -> System.out.println("Villager memory: " + m.role() + ": " + m.content())));
        }
        // The line after the logout shows whether HandshakeManager still marks Steve.
        server.m_6846_().m_11286_(steve);
        System.out.println("\nSteve logged out; still marked: " + HandshakeManager.hasMod(steve));
    }

    /** A 48 kHz mono 16-bit WAV file (sox in.wav -r 48000 -c 1 -b 16 out.wav). */
    private static short[] readWav(File file) throws Exception {
        // Mono 16-bit signed little-endian audio at 48000 Hz is the format PacketHandler's script
        // declares for the decoded speech. AudioSystem converts the file to it and throws if no
        // converter exists.
        AudioFormat format = new AudioFormat(48000, 16, 1, true, false);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(file))) {
            byte[] bytes = in.readAllBytes();
            // An odd trailing byte is dropped, so 9 bytes give 4 samples.
            short[] samples = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }
}
