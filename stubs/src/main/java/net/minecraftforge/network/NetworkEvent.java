// Stand-in for Forge's network event context: the sender, and work run on the receiver.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** getSender: the player that sent the packet, on the server; null on the client. */
    public record Context(ServerPlayer getSender) {
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
