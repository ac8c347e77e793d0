// Stand-in for Simple Voice Chat's server API.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoicechatServerApi implements VoicechatApi {
    private final Map<String, VolumeCategory> categories = new ConcurrentHashMap<>();
    private final List<EntityAudioChannel> channels = new CopyOnWriteArrayList<>();

    public VolumeCategory.Builder volumeCategoryBuilder() {
        return new VolumeCategory.Builder();
    }

    public void registerVolumeCategory(VolumeCategory category) {
        categories.put(category.id(), category);
    }

    public Entity fromEntity(Object entity) {
        return new Entity((net.minecraft.world.entity.Entity) entity);
    }

    /**
     * The channel ID is ignored here, unlike Simple Voice Chat, whose channel keeps this ID as its
     * own.
     */
    public EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity) {
        EntityAudioChannel channel = new EntityAudioChannel(entity);
        channels.add(channel);
        return channel;
    }

    public OpusEncoder createEncoder() {
        return new OpusEncoder();
    }

    public AudioPlayer createAudioPlayer(EntityAudioChannel channel, OpusEncoder encoder, short[] audio) {
        return new AudioPlayer(channel, encoder, audio);
    }

    public Map<String, VolumeCategory> getVolumeCategories() {
        return categories;
    }

    public List<EntityAudioChannel> getChannels() {
        return channels;
    }
}
