// Stand-in for Forge's tick events: the level tick.
package net.minecraftforge.event;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/**
 * Has no phase, unlike Forge's START and END ticks.
 */
public class TickEvent extends Event {
    public final LogicalSide side;

    public TickEvent(LogicalSide side) {
        this.side = side;
    }

    public static class LevelTickEvent extends TickEvent {
        public final Level level;

        public LevelTickEvent(LogicalSide side, Level level) {
            super(side);
            this.level = level;
        }
    }
}
