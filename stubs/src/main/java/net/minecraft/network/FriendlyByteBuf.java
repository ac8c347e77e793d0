// Stand-in for Minecraft's packet buffer: the members the mod calls, over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readInt() {
        return source.readInt();
    }

    public float readFloat() {
        return source.readFloat();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    /** readUtf: VarInt length, then UTF-8 */
    public String m_130277_() {
        // Unlike Minecraft's readUtf, this checks neither the VarInt's five-byte limit nor the
        // maximum string length, both of which Minecraft throws on.
        int length = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = source.readByte();
            length |= (b & 0x7F) << shift;
            if (b >= 0) return source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        }
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int value = bytes.length;
        for (; value > 0x7F; value >>>= 7) source.writeByte(value & 0x7F | 0x80);
        source.writeByte(value);
        source.writeBytes(bytes);
        return this;
    }
}
