/*
 * Records which players have reported having the mod, in a concurrent set so calls from several
 * threads need no extra locking.
 */
package com.mivatia.villagerai.networking;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class HandshakeManager {

    // Thread-safe set of players who have the mod
    private static final Set<ServerPlayer> MOD_PLAYERS = ConcurrentHashMap.newKeySet();

    public static void markPlayerHasMod(ServerPlayer player) {
        MOD_PLAYERS.add(player);
    }

    public static boolean hasMod(ServerPlayer player) {
        return MOD_PLAYERS.contains(player);
    }

    public static void removePlayer(ServerPlayer player) {
        MOD_PLAYERS.remove(player);
    }
}
