// Stand-in for Minecraft's villager: its data, offers and gossip.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    private final VillagerData data;
    private final MerchantOffers offers = new MerchantOffers();
    private final GossipContainer gossips = new GossipContainer();

    public Villager(Level level, VillagerData data) {
        super(level, "Villager", 0.6F, 1.95F);
        this.data = data;
    }

    /** getVillagerData */
    public VillagerData m_7141_() {
        return data;
    }

    /** getOffers */
    public MerchantOffers m_6616_() {
        return offers;
    }

    /** getGossips */
    public GossipContainer m_35517_() {
        return gossips;
    }

    /** isTrading: no player trades in this host */
    public boolean m_35306_() {
        return false;
    }
}
