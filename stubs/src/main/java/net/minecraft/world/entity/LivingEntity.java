// Stand-in for Minecraft's living entity: health.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /**
     * Fixed at 20 here; nothing lowers it.
     */
    private final float health = 20.0F;

    protected LivingEntity(Level level, String typeName, float width, float height) {
        super(level, typeName, width, height);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }
}
