/*
 * Holds one VillagerPersonality per attached entity and exposes it through the
 * VILLAGER_PERSONALITY capability, handing back the same instance on every lookup. Saving writes
 * it into a fresh CompoundTag. Loading reads a tag back into that instance, which is how a
 * villager keeps its traits across a save and reload.
 */
package com.mivatia.villagerai.personality;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attaches one VillagerPersonality to a villager and saves it with the entity.
 */
public class VillagerPersonalityProvider implements ICapabilitySerializable<CompoundTag> {
    public static final Capability<VillagerPersonality> VILLAGER_PERSONALITY = CapabilityManager.get(new CapabilityToken<>() { });

    private final VillagerPersonality personality = new VillagerPersonality();
    private final LazyOptional<VillagerPersonality> optional = LazyOptional.of(() -> personality);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Any other capability key gets an empty result, so this provider answers only for the
        // personality capability.
        return cap == VILLAGER_PERSONALITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        personality.saveNBTData(nbt);
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Loads into the existing instance, so the traits picked when it was created give way to
        // the saved ones.
        personality.loadNBTData(nbt);
    }
}
