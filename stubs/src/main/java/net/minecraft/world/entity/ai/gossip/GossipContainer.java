// Stand-in for Minecraft's villager gossip: values per target and gossip type.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new ConcurrentHashMap<>();

    /** add */
    public void m_26191_(UUID target, GossipType type, int value) {
        // Values add up without the per-type cap or decay that Minecraft applies.
        gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class)).merge(type, value, Integer::sum);
    }

    /** getReputation */
    public int m_26195_(UUID target, Predicate<GossipType> accepted) {
        return gossips.getOrDefault(target, Map.of()).entrySet().stream()
                .filter(e -> accepted.test(e.getKey()))
                .mapToInt(e -> e.getValue() * e.getKey().f_26273_)
                .sum();
    }
}
