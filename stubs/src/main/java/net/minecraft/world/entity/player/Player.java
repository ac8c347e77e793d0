// Stand-in for Minecraft's player: a named entity that keeps the system messages it got.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final List<Component> messages = new CopyOnWriteArrayList<>();

    protected Player(Level level, String name) {
        super(level, name, 0.6F, 1.8F);
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        messages.add(message);
    }

    /** What this player's chat has shown. */
    public List<Component> getMessages() {
        return messages;
    }
}
