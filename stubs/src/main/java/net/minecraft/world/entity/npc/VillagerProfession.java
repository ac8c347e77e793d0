// Stand-in for Minecraft's villager profession; f_35600_ is its name.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String f_35600_) {
}
