// Stand-in for Simple Voice Chat's entity audio channel: keeps its settings and the frames sent.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.Entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EntityAudioChannel {
    private final Entity entity;
    private final List<byte[]> sentFrames = new CopyOnWriteArrayList<>();
    private volatile String category;
    private volatile float distance;

    public EntityAudioChannel(Entity entity) {
        this.entity = entity;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Here frames are only stored, while Simple Voice Chat sends each to players near the entity.
     */
    public void send(byte[] opusData) {
        sentFrames.add(opusData);
    }

    public Entity getEntity() {
        return entity;
    }

    public String getCategory() {
        return category;
    }

    public float getDistance() {
        return distance;
    }

    public List<byte[]> getSentFrames() {
        return sentFrames;
    }
}
