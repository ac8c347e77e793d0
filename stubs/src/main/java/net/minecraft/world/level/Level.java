// Stand-in for Minecraft's level: a dimension of a server that holds entities.
package net.minecraft.world.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(
            ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"), ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
        server.addLevel(this);
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return entities.stream().filter(type::isInstance).filter(e -> e.m_20191_().m_82381_(box)).map(type::cast).toList();
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        // Always succeeds and takes the same entity twice, whereas Minecraft's server level
        // refuses a duplicate UUID and returns false.
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
