// Stand-in for Simple Voice Chat's player connection.
package de.maxhenkel.voicechat.api;

public class VoicechatConnection {
    private final Entity player;

    public VoicechatConnection(Entity player) {
        this.player = player;
    }

    public Entity getPlayer() {
        return player;
    }
}
