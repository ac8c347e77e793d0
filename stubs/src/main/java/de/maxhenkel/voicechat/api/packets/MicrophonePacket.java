// Stand-in for Simple Voice Chat's microphone packet.
package de.maxhenkel.voicechat.api.packets;

public record MicrophonePacket(byte[] getOpusEncodedData) {
}
