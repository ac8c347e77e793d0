// Stand-in for Minecraft's villager biome type.
package net.minecraft.world.entity.npc;

public record VillagerType(String name) {
    @Override
    public String toString() {
        return name;
    }
}
