/*
 * Attaches a memory capability provider and a personality capability provider to each villager
 * entity while Forge gathers capabilities for it. Each is keyed under this mod's namespace, so
 * saved data for the two stays apart.
 */
package com.mivatia.villagerai.events;

import com.mivatia.villagerai.VillagerAI;
import com.mivatia.villagerai.memories.VillagerMemoryProvider;
import com.mivatia.villagerai.personality.VillagerPersonalityProvider;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus, not the mod bus, because capability attachment events are posted
 * there.
 */
@Mod.EventBusSubscriber(modid = VillagerAI.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ForgeEvents {
	@SubscribeEvent
	public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
		// Check if entity is a villager
	    if (event.getObject() instanceof Villager) {
	        // Attach the memory capability if not already present
	        if (!event.getObject().getCapability(VillagerMemoryProvider.VILLAGER_MEMORIES).isPresent()) {
	            // Each call builds a new provider, so every villager carries its own memories
	            // rather than a shared set.
	            event.addCapability(ResourceLocation.fromNamespaceAndPath(VillagerAI.MODID, "memories"), new VillagerMemoryProvider());
	        }

	        // Attach the personality capability if not already present
	        if (!event.getObject().getCapability(VillagerPersonalityProvider.VILLAGER_PERSONALITY).isPresent()) {
	            event.addCapability(ResourceLocation.fromNamespaceAndPath(VillagerAI.MODID, "personality"), new VillagerPersonalityProvider());
	        }
	    }
	}
}
