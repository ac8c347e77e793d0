package com.mivatia.villagerai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivatia.villagerai.memories.VillagerMemories;
import com.mivatia.villagerai.memories.VillagerMemoryProvider;
import com.mivatia.villagerai.personality.VillagerPersonality;
import com.mivatia.villagerai.personality.VillagerPersonalityProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class VillagerStateTest {
    private static VillagerPersonality personality(Entity entity) {
        List<VillagerPersonality> found = new ArrayList<>();
        entity.getCapability(VillagerPersonalityProvider.VILLAGER_PERSONALITY).ifPresent(found::add);
        return found.isEmpty() ? null : found.get(0);
    }

    private static VillagerMemories memories(Entity entity) {
        List<VillagerMemories> found = new ArrayList<>();
        entity.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).ifPresent(found::add);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    void personalityAndMemoriesSurviveSaveAndLoad() {
        Level level = TestHost.level();
        Villager villager = TestHost.villager(level, 0);
        String traits = personality(villager).getTraits();
        memories(villager).addMessage(new VillagerMemories.Message("user", "Hello"));
        memories(villager).addMessage(new VillagerMemories.Message("assistant", "Go away"));

        CompoundTag saved = villager.serializeNBT();
        villager.m_146870_();
        Villager reloaded = TestHost.villager(level, 0);
        reloaded.deserializeNBT(saved);

        assertEquals(villager.m_20148_(), reloaded.m_20148_());
        assertEquals(traits, personality(reloaded).getTraits());
        assertEquals(memories(villager).getMessages(), memories(reloaded).getMessages());
    }

    @Test
    void personalityIsPickedFromTheConfigOnceAndKept() {
        VillagerPersonality personality = personality(TestHost.villager(TestHost.level(), 0));
        List<String> choices = Config.villagerPersonalityChoices;
        String traits = personality.getTraits();
        assertTrue(choices.contains(traits));
        try {
            Config.villagerPersonalityChoices = List.of("something else");
            assertEquals(traits, personality.getTraits());
        } finally {
            Config.villagerPersonalityChoices = choices;
        }
    }

    @Test
    void loadingReplacesTheMessagesInOrder() {
        VillagerMemories source = new VillagerMemories();
        source.addMessage(new VillagerMemories.Message("user", "first"));
        source.addMessage(new VillagerMemories.Message("assistant", "second"));
        ListTag tag = new ListTag();
        source.saveNBTData(tag);

        VillagerMemories target = new VillagerMemories();
        target.addMessage(new VillagerMemories.Message("user", "old"));
        target.loadNBTData(tag);
        assertEquals(source.getMessages(), target.getMessages());
    }

    @Test
    void nonVillagersGetNeitherCapability() {
        ServerPlayer player = TestHost.player(TestHost.level(), "Capless", 0);
        assertFalse(player.getCapability(VillagerPersonalityProvider.VILLAGER_PERSONALITY).isPresent());
        assertFalse(player.getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).isPresent());
    }
}
