package com.mivatia.villagerai;

import com.mivatia.locrowai.api.runtime.ScriptBuilder;

import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModLoader;

/**
 * The host's part for the tests: the mod is loaded once per JVM (its registrations are static),
 * with one started server and voice chat server.
 */
final class TestHost {
    static final ModLoader LOADER;
    static final Path SERVER_DIR;
    static final MinecraftServer SERVER;

    static {
        try {
            LOADER = ModLoader.load(VillagerAI.class);
            SERVER_DIR = Files.createTempDirectory("villagerai-server");
            SERVER = new MinecraftServer(SERVER_DIR);
            SERVER.start();
            LOADER.getVoicechat().start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static Level level() {
        return new Level(SERVER, Level.f_46428_);
    }

    static Villager villager(Level level, double x) {
        Villager villager = new Villager(level, new VillagerData(new VillagerType("plains"), new VillagerProfession("farmer"), 1));
        villager.m_6034_(x, 64, 0);
        level.m_7967_(villager);
        return villager;
    }

    static ServerPlayer player(Level level, String name, double x) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.m_6034_(x, 64, 0);
        SERVER.m_6846_().m_11261_(player);
        return player;
    }

    /** The player's voice chat client sends that many 20 ms packets of a tone (or of silence). */
    static void speak(ServerPlayer player, int frames, boolean loud) {
        OpusEncoder encoder = new OpusEncoder();
        for (int f = 0; f < frames; f++) {
            short[] frame = new short[960];
            for (int i = 0; loud && i < frame.length; i++) frame[i] = (short) (8000 * Math.sin(2 * Math.PI * 220 * (f * 960 + i) / 48000));
            LOADER.getVoicechat().receiveMicrophonePacket(player, encoder.encode(frame));
        }
    }

    /** After 400 ms of silence the tick sweep starts the reply; scripts run in order, so an empty one ends after it. */
    static void awaitReply() throws Exception {
        Thread.sleep(450);
        SERVER.tick();
        LOADER.getAiContext().execute(new ScriptBuilder().build()).join();
    }
}
