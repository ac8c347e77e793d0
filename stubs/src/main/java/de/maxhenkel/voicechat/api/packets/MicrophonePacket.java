// Stand-in for Simple Voice Chat's microphone packet.
package de.maxhenkel.voicechat.api.packets;

public class MicrophonePacket {
    private final byte[] opusEncodedData;

    public MicrophonePacket(byte[] opusEncodedData) {
        this.opusEncodedData = opusEncodedData;
    }

    public byte[] getOpusEncodedData() {
        return opusEncodedData;
    }
}
