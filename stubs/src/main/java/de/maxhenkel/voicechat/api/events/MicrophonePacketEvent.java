// Stand-in for Simple Voice Chat's event for each microphone packet the server receives.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public record MicrophonePacketEvent(VoicechatConnection getSenderConnection, MicrophonePacket getPacket) {
}
