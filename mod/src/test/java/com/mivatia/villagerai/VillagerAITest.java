package com.mivatia.villagerai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivatia.villagerai.networking.CaptionPacket;
import com.mivatia.villagerai.networking.ModHandshakePacket;
import com.mivatia.villagerai.networking.ModNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class VillagerAITest {
    private static final Path CONFIG = TestHost.SERVER_DIR.resolve("serverconfig/villagerai-server.toml");

    @Test
    void loadingRegistersTheServerConfigAndBothMessages() throws Exception {
        String written = Files.readString(CONFIG);
        assertTrue(written.contains("# What hugging face repository do you want to use for the backend llm?"), written);
        assertTrue(written.contains("llmRepo = \"bartowski/Llama-3.2-1B-Instruct-GGUF\""), written);

        // An unregistered message would be refused; to a player with no client here it goes nowhere.
        ServerPlayer stranger = TestHost.player(TestHost.level(), "Stranger", 0);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> stranger), new ModHandshakePacket());
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> stranger), new CaptionPacket(List.of()));
    }

    @Test
    void configValuesAreCopiedOnLoadAndReload() throws Exception {
        String defaults = Files.readString(CONFIG);
        try {
            Files.writeString(CONFIG, """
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
            TestHost.SERVER.reloadConfigs();
            assertEquals("Speak softly.", Config.commonVillagerProperties);
            assertEquals(List.of("grumpy", "cheerful"), Config.villagerPersonalityChoices);
            assertEquals("af_bella", Config.villagerVoicePreset);
            assertEquals("b", Config.langCode);
            assertEquals(0.9, Config.villagerVoiceSpeed);
            assertEquals(0.2, Config.villagerTemperature);
            assertEquals("someone/tiny-llm", Config.llmRepo);
            assertEquals("tiny.gguf", Config.llmFile);
            assertEquals("base", Config.whisperSize);
            assertEquals(1024, Config.ctxSize);

            // At server start the file is read again; a value missing from it keeps its default.
            Files.writeString(CONFIG, "whisperSize = \"tiny\"\n");
            TestHost.SERVER.start();
            assertEquals("tiny", Config.whisperSize);
            assertEquals("bartowski/Llama-3.2-1B-Instruct-GGUF", Config.llmRepo);
            assertEquals(10, Config.villagerPersonalityChoices.size());
        } finally {
            Files.writeString(CONFIG, defaults);
            TestHost.SERVER.reloadConfigs();
        }
    }
}
