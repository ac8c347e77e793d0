// Stand-in for Minecraft's trade offer.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack costB;
    private final ItemStack result;
    private final int uses;
    private final int maxUses;
    private final int demand;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int demand) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.demand = demand;
    }

    /** getBaseCostA */
    public ItemStack m_45358_() {
        return costA;
    }

    /** getCostB */
    public ItemStack m_45364_() {
        return costB;
    }

    /** getResult */
    public ItemStack m_45368_() {
        return result;
    }

    /** getDemand */
    public int m_45375_() {
        return demand;
    }

    /** isOutOfStock */
    public boolean m_45380_() {
        return uses >= maxUses;
    }

    /** needsRestock */
    public boolean m_45382_() {
        return uses > 0;
    }
}
