// Stand-in for Simple Voice Chat's player connection.
package de.maxhenkel.voicechat.api;

public record VoicechatConnection(Entity getPlayer) {
}
