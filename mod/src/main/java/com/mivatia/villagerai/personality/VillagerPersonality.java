package com.mivatia.villagerai.personality;

import com.mivatia.villagerai.Config;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;

@AutoRegisterCapability
public class VillagerPersonality {
    private String traits = "";

    // Getter for personality traits
    public String getTraits() {
    	// Empty means not yet chosen. A random entry is picked on first read and kept; with no
    	// villagerPersonalityChoices the traits stay empty.
    	if (traits.isEmpty() && !Config.villagerPersonalityChoices.isEmpty()) {
    		int index = (int) (Math.random() * Config.villagerPersonalityChoices.size());
            traits = Config.villagerPersonalityChoices.get(index);
    	}
        return traits;
    }

    // Setter for personality traits
    public void setTraits(String prompt) {
        // Setting "" makes the next getTraits call pick again.
        this.traits = prompt;
    }

    // Write data to NBT for saving
    public void saveNBTData(CompoundTag nbt) {
        nbt.m_128359_("traits", traits);
    }

    // Load data from NBT for loading
    public void loadNBTData(CompoundTag nbt) {
        this.traits = nbt.m_128461_("traits");
    }
}
