// Stand-in for Minecraft's item stack: item name and count.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public record ItemStack(String name, int count) {
    public static final ItemStack f_41583_ = new ItemStack("Air", 0);

    /** getCount */
    public int m_41613_() {
        return count;
    }

    /** getHoverName */
    public Component m_41611_() {
        return Component.m_237113_(name);
    }

    /** getTag: no item in this host has one */
    public CompoundTag m_41783_() {
        return null;
    }
}
