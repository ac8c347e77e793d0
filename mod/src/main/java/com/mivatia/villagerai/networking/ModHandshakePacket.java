package com.mivatia.villagerai.networking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by a client with the mod when it logs in. It has no body; the server marks the sender.
 */
public class ModHandshakePacket {
    public ModHandshakePacket() {
    }

    // Decode constructor
    public ModHandshakePacket(FriendlyByteBuf buf) {
    }

    // Encoder
    public void toBytes(FriendlyByteBuf buf) {
    }

    // Handler
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> HandshakeManager.markPlayerHasMod(ctx.get().getSender()));
        ctx.get().setPacketHandled(true);
    }
}
