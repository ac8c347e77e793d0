// Stand-in for Simple Voice Chat's entity wrapper.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public record Entity(net.minecraft.world.entity.Entity getEntity) {
    public UUID getUuid() {
        return getEntity.m_20148_();
    }
}
