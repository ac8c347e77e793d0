/*
 * Carries a list of timed caption lines over the mod channel. toBytes writes a count and then each
 * line's text, start and end, and the decode constructor reads them back in that order. handle
 * turns each line into a caption scheduled on the receiving side.
 */
package com.mivatia.villagerai.networking;

import com.mivatia.villagerai.util.CaptionManager;
import com.mivatia.villagerai.util.CaptionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class CaptionPacket {
    private final List<CaptionUtils.Timestamp> timestamps;

    public CaptionPacket(List<CaptionUtils.Timestamp> timestamps) {
        this.timestamps = timestamps;
    }

    // Decode constructor
    public CaptionPacket(FriendlyByteBuf buf) {
    	// 1) Read how many timestamps are stored
        int size = buf.readInt();
        // Each timestamp takes at least a 1-byte string length plus two floats
        if (size < 0 || size > buf.readableBytes() / 9) {
            // Checking the count before allocating stops a negative or oversized value from sizing
            // the list or running the loop past the buffer.
            throw new IllegalArgumentException("Invalid caption timestamp count: " + size);
        }
        this.timestamps = new ArrayList<>(size);

        // 2) Read each timestamp
        for (int i = 0; i < size; i++) {
            // Reads must follow the write order in toBytes (text, start, end), while the Timestamp
            // constructor takes start, end, text.
            String text  = buf.m_130277_();
            float startS = buf.readFloat();
            float endS   = buf.readFloat();
            timestamps.add(new CaptionUtils.Timestamp(startS, endS, text));
        }
    }

    // Encoder
    public void toBytes(FriendlyByteBuf buf) {
        // 1) Write how many timestamps
        buf.writeInt(timestamps.size());

        // 2) Write each one
        for (CaptionUtils.Timestamp ts : timestamps) {
            buf.m_130070_(ts.text());
            buf.writeFloat(ts.start());
            buf.writeFloat(ts.end());
        }
    }

    // Handler
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Start becomes the delay from arrival, and end minus start becomes the duration. For
        // example, start 1.5 and end 4.0 shows the text 1.5 s after handling, for 2.5 s.
        ctx.get().enqueueWork(() -> timestamps.forEach(ts -> CaptionManager.scheduleCaption(ts.text(), ts.start(), (ts.end() - ts.start()))));
        ctx.get().setPacketHandled(true);
    }
}
