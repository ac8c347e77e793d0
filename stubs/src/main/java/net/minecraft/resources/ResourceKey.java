// Stand-in for Minecraft's registry key (here only dimension keys).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }
}
