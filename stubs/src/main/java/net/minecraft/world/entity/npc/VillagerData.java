// Stand-in for Minecraft's villager data: type, profession and level.
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerType type, VillagerProfession profession, int level) {
    /** getType */
    public VillagerType m_35560_() {
        return type;
    }

    /** getProfession */
    public VillagerProfession m_35571_() {
        return profession;
    }

    /** getLevel */
    public int m_35576_() {
        return level;
    }
}
