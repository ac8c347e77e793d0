/*
 * Captures one villager's state when it is constructed and renders it as a single line of text,
 * which the tick handler sends to the chat model as the first system message. toString prints the
 * stored fields and expands each trade offer into a quoted "takes ... and ... for ..." sentence
 * with its demand and stock flags.
 */
package com.mivatia.villagerai;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.Vec3;

public class VillagerProfile {
    private String name;                     // Villager's name
    private VillagerProfession profession;   // Villager's profession
    private VillagerType biomeType;          // Villager's biome type
    private int level;                       // Villager's level
    private float health;                    // Villager's current health
    private boolean isTrading;               // Whether villager is currently trading
    private MerchantOffers trades;           // Villager's available trades
    private ResourceLocation dimension;      // Villager's dimension ID
    private Vec3 position;                   // Villager's xyz position
    
    /**
     * Every field is filled once here and never reassigned; toString only formats these stored
     * values.
     */
    public VillagerProfile(Villager villager) {
        this.name = villager.m_7755_().getString();
        this.profession = villager.m_7141_().m_35571_();
        this.biomeType = villager.m_7141_().m_35560_();
        this.level = villager.m_7141_().m_35576_();
        this.health = villager.m_21223_();
        this.isTrading = villager.m_35306_();
        this.trades = villager.m_6616_();
        this.position = villager.m_20182_();
        this.dimension = villager.m_9236_().m_46472_().m_135782_();
    }

    @Override
    public String toString() {
        StringBuilder tradesString = new StringBuilder("[");

        // Each offer prints three item stacks as count, display name and tag. A stack without a
        // tag prints "{}", so all three slots keep the same shape.
        for (MerchantOffer trade : trades) {
            String tradeStatement = 
                "trade: '" +
                "takes " + trade.m_45358_().m_41613_() + " " + trade.m_45358_().m_41611_().getString() + 
                (trade.m_45358_().m_41783_() == null ? "{}" : trade.m_45358_().m_41783_()) + " and " + 
                trade.m_45364_().m_41613_() + " " + trade.m_45364_().m_41611_().getString() + 
                (trade.m_45364_().m_41783_() == null ? "{}" : trade.m_45364_().m_41783_()) + " for " + 
                trade.m_45368_().m_41613_() + " " + trade.m_45368_().m_41611_().getString() + 
                (trade.m_45368_().m_41783_() == null ? "{}" : trade.m_45368_().m_41783_()) + "'";

            String metadata = "metadata: {" +
                "demand: " + trade.m_45375_() + ", " +
                "isOutOfStock: " + trade.m_45380_() + ", " +
                "needsRestock: " + trade.m_45382_() +
                "}";

            // Each offer becomes one brace-wrapped entry holding its trade sentence and metadata,
            // followed by ", ".
            tradesString.append("{")
                   .append(tradeStatement)
                   .append(", ")
                   .append(metadata)
                   .append("}, ");
        }

        // Because every entry ends with ", ", a non-empty list ends in "}, ]", and with no offers
        // the result is just "[]".
        tradesString.append("]");

        // profession is printed through f_35600_(), while biomeType, dimension and position print
        // through their own toString.
        return "VillagerProfile{" +
                "name='" + name + '\'' +
                ", profession=" + profession.f_35600_() +
                ", biomeType=" + biomeType +
                ", level=" + level +
                ", health=" + health +
                ", isTrading=" + isTrading +
                ", trades=" + tradesString +
                ", dimension=" + dimension +
                ", position=" + position +
                '}';
    }
}
