// Stand-in for Minecraft's trade offer.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/**
 * Immutable, so uses never grow on a trade as Minecraft's offers do.
 */
public record MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int demand) {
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
