// Stand-in for Minecraft's entity, with Forge's capabilities (attached when created, saved under "ForgeCaps").
package net.minecraft.world.entity;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Only the UUID and ForgeCaps are saved here, unlike Minecraft's entity, which also saves
 * position, motion and much more.
 */
public class Entity implements ICapabilitySerializable<CompoundTag> {
    private final Level level;
    private final String typeName;
    private final float width;
    private final float height;
    private Map<ResourceLocation, ICapabilityProvider> capabilities = Map.of();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0, 0, 0);

    protected Entity(Level level, String typeName, float width, float height) {
        this.level = level;
        this.typeName = typeName;
        this.width = width;
        this.height = height;
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities = event.getCapabilities();
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(typeName);
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** getBoundingBox */
    public AABB m_20191_() {
        return new AABB(position.x() - width / 2, position.y(), position.z() - width / 2,
                position.x() + width / 2, position.y() + height, position.z() + width / 2);
    }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        double dx = position.x() - other.position.x();
        double dy = position.y() - other.position.y();
        double dz = position.z() - other.position.z();
        return dx * dx + dy * dy + dz * dz;
    }

    /** discard */
    public void m_146870_() {
        // Removes the entity from the level's list at once, without setting a removal reason as
        // Minecraft's discard does.
        level.removeEntity(this);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("UUID", uuid.toString());
        CompoundTag caps = new CompoundTag();
        capabilities.forEach((key, provider) -> caps.m_128365_(key.toString(), ((INBTSerializable) provider).serializeNBT()));
        tag.m_128365_("ForgeCaps", caps);
        return tag;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeNBT(CompoundTag tag) {
        uuid = UUID.fromString(tag.m_128461_("UUID"));
        CompoundTag caps = (CompoundTag) tag.m_128423_("ForgeCaps");
        capabilities.forEach((key, provider) -> ((INBTSerializable) provider).deserializeNBT(caps.m_128423_(key.toString())));
    }
}
