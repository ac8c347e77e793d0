/*
 * Sets up the mod's network channel and registers its two packet types on it. register must run
 * before any packet is sent, and ids come from a counter that each call advances.
 */
package com.mivatia.villagerai.networking;

import com.mivatia.villagerai.VillagerAI;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both sides accept a peer only when its protocol string equals PROTOCOL_VERSION, so peers
     * with a different string are refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        ResourceLocation.fromNamespaceAndPath(VillagerAI.MODID, "main"),
        () -> PROTOCOL_VERSION,
        version -> PROTOCOL_VERSION.equals(version),
        version -> PROTOCOL_VERSION.equals(version)
    );
    private static int id = 0;

    public static void register() {
        // Registration order sets the ids: the handshake packet gets 0 and the caption packet gets
        // 1. Both sides must register in the same order to agree.
        CHANNEL.registerMessage(
            id++,
            ModHandshakePacket.class,
            ModHandshakePacket::toBytes,
            ModHandshakePacket::new,
            ModHandshakePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );

        // With no direction given, this packet is accepted in either direction.
        CHANNEL.registerMessage(
                id++,
                CaptionPacket.class,
                CaptionPacket::toBytes,
                CaptionPacket::new,
                CaptionPacket::handle
        );
    }
}
