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
import java.util.ArrayList;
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
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

public class Example {
    private static ModLoader loader;
    private static MinecraftServer server;
    private static Level level;
    private static ServerPlayer steve;
    private static List<ServerPlayer> players;

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Example speech.wav [more.wav ...]  (48 kHz mono 16-bit WAV files)");
            System.exit(2);
        }
        loader = ModLoader.load(VillagerAI.class);
        server = new MinecraftServer(Path.of("run"));
        server.start();
        System.out.println("Server config: " + Path.of("run", "serverconfig", "villagerai-server.toml").toAbsolutePath());
        loader.getVoicechat().start();

        level = new Level(server, Level.f_46428_);
        steve = join("Steve", 2, 64, 0);
        ServerPlayer alex = join("Alex", -3, 64, 2);
        ServerPlayer notch = join("Notch", 100, 64, 100);
        players = List.of(steve, alex, notch);
        Villager villager = newVillager();
        Minecraft.m_91087_().login(steve);
        System.out.println("Steve logged in with the mod; marked by the server: " + HandshakeManager.hasMod(steve));
        System.out.println("Alex stands near the villager without the mod; Notch is far away.");

        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                CompoundTag saved = villager.serializeNBT();
                villager.m_146870_();
                villager = newVillager();
                villager.deserializeNBT(saved);
                System.out.println("\n(The villager was saved and loaded again, as on a chunk unload.)");
            }
            talk(villager, new File(args[i]));
        }
        server.m_6846_().m_11286_(steve);
        System.out.println("\nSteve logged out; still marked: " + HandshakeManager.hasMod(steve));
    }

    private static Villager newVillager() {
        Villager villager = new Villager(level, new VillagerData(new VillagerType("plains"), new VillagerProfession("farmer"), 2));
        villager.m_6034_(0, 64, 0);
        villager.m_35517_().m_26191_(steve.m_20148_(), GossipType.TRADING, 3);
        villager.m_6616_().add(new MerchantOffer(new ItemStack("Wheat", 20), ItemStack.f_41583_, new ItemStack("Emerald", 1), 0, 16, 0));
        villager.m_6616_().add(new MerchantOffer(new ItemStack("Emerald", 1), ItemStack.f_41583_, new ItemStack("Bread", 6), 16, 16, 2));
        level.m_7967_(villager);
        return villager;
    }

    private static ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.m_6034_(x, y, z);
        server.m_6846_().m_11261_(player);
        return player;
    }

    private static void talk(Villager villager, File wavFile) throws Exception {
        System.out.println("\n== Steve says " + wavFile);
        int[] heard = players.stream().mapToInt(p -> p.getMessages().size()).toArray();
        int channelsBefore = loader.getVoicechat().getApi().getChannels().size();

        // The voice chat client: 20 ms Opus packets of 960 samples, while the server ticks every 50 ms.
        short[] speech = readWav(wavFile);
        OpusEncoder encoder = new OpusEncoder();
        long start = System.currentTimeMillis();
        long nextTick = start;
        for (int i = 0; i < speech.length; i += 960) {
            loader.getVoicechat().receiveMicrophonePacket(steve, encoder.encode(Arrays.copyOfRange(speech, i, i + 960)));
            if (System.currentTimeMillis() >= nextTick) {
                server.tick();
                nextTick += 50;
            }
            Thread.sleep(Math.max(0, start + (i / 960 + 1) * 20L - System.currentTimeMillis()));
        }
        while (!PacketHandler.pcmPackets.isEmpty()) {
            Thread.sleep(50);
            server.tick();
        }
        // The LocrowAI runs scripts in order: once an empty one is done, the reply has been handled.
        loader.getAiContext().execute(new ScriptBuilder().build()).join();

        for (int frame = 0; frame < 10 || VillagerVoice.speaking.getOrDefault(villager.m_20148_(), false); frame++) {
            GuiGraphics gui = new GuiGraphics();
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui));
            for (GuiGraphics.DrawnString drawn : gui.getDrawn()) {
                System.out.printf("Steve's HUD: \"%s\" at (%d, %d) colour %08X (alpha %d)%n",
                        drawn.text(), drawn.x(), drawn.y(), drawn.color(), drawn.color() >>> 24);
            }
            for (int t = 0; t < 10; t++) {
                Thread.sleep(50);
                server.tick();
            }
        }

        for (int p = 0; p < players.size(); p++) {
            List<String> lines = players.get(p).getMessages().subList(heard[p], players.get(p).getMessages().size())
                    .stream().map(c -> c.getString()).toList();
            System.out.println(players.get(p).m_7755_().getString() + "'s chat: " + (lines.isEmpty() ? "(nothing)" : lines));
        }
        List<EntityAudioChannel> channels = new ArrayList<>(loader.getVoicechat().getApi().getChannels());
        List<EntityAudioChannel> played = channels.subList(channelsBefore, channels.size());
        if (played.isEmpty()) System.out.println("The villager said nothing back.");
        for (EntityAudioChannel channel : played) {
            System.out.printf("Villager channel: category %s, distance %.0f, %d Opus frames played (%.2f s)%n",
                    channel.getCategory(), channel.getDistance(), channel.getSentFrames().size(), channel.getSentFrames().size() * 0.02);
        }
        villager.getCapability(VillagerPersonalityProvider.VILLAGER_PERSONALITY)
                .ifPresent(personality -> System.out.println("Villager personality: " + personality.getTraits()));
        villager.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).ifPresent(memories -> {
            System.out.println("Villager memories (" + memories.getMessages().size() + "):");
            memories.getMessages().forEach(m -> System.out.println("  " + m.role() + ": " + m.content()));
        });
    }

    private static short[] readWav(File file) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            AudioFormat format = in.getFormat();
            if (format.getSampleRate() != 48000 || format.getChannels() != 1 || format.getSampleSizeInBits() != 16) {
                throw new IllegalArgumentException(file + " is " + format + "; 48 kHz mono 16-bit is needed (sox in.wav -r 48000 -c 1 -b 16 out.wav)");
            }
            byte[] bytes = AudioSystem.getAudioInputStream(new AudioFormat(48000, 16, 1, true, false), in).readAllBytes();
            short[] samples = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }
}
