/*
 * Holds one VillagerMemories per attached entity and exposes it through the VILLAGER_MEMORIES
 * capability, handing back the same instance on every lookup. Saving writes the memories into a
 * fresh ListTag. Loading feeds a ListTag back into that same instance rather than building a new
 * one.
 */
package com.mivatia.villagerai.memories;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attaches one VillagerMemories to a villager and saves it with the entity.
 */
public class VillagerMemoryProvider implements ICapabilitySerializable<ListTag> {
    public static final Capability<VillagerMemories> VILLAGER_MEMORIES = CapabilityManager.get(new CapabilityToken<>() { });

    private final VillagerMemories memories = new VillagerMemories();
    private final LazyOptional<VillagerMemories> optional = LazyOptional.of(() -> memories);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Any other capability key gets an empty result, so this provider answers only for the
        // memories capability.
        return cap == VILLAGER_MEMORIES ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public ListTag serializeNBT() {
        ListTag nbt = new ListTag();
        memories.saveNBTData(nbt);
        return nbt;
    }

    @Override
    public void deserializeNBT(ListTag nbt) {
        // The save-and-load test expects messages added before this call to be replaced by the
        // saved ones.
        memories.loadNBTData(nbt);
    }
}
