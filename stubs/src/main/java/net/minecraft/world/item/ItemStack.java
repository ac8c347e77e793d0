// Stand-in for Minecraft's item stack: item name, count and optional tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack("Air", 0);

    private final String name;
    private final int count;
    private CompoundTag tag;

    public ItemStack(String name, int count) {
        this.name = name;
        this.count = count;
    }

    /** getCount */
    public int m_41613_() {
        return count;
    }

    /** getHoverName */
    public Component m_41611_() {
        return Component.m_237113_(name);
    }

    /** getTag */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }
}
