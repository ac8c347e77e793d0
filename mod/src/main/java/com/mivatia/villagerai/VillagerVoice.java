/*
 * Plays a sample buffer as a voice coming from a villager through the voice chat API, audible
 * within a distance of 16 in the villager category, and uses the speaking map so each villager
 * plays one clip at a time.
 */
package com.mivatia.villagerai;

import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public class VillagerVoice {

    public static Map<UUID, Boolean> speaking = new ConcurrentHashMap<>();

    public static void play(Entity villager, short[] audio) {
        EntityAudioChannel channel = Plugin.voicechatServerApi.createEntityAudioChannel(UUID.randomUUID(), Plugin.voicechatServerApi.fromEntity(villager));
        if (channel == null) return;

        channel.setCategory(Plugin.VILLAGER_CATEGORY);
        channel.setDistance(16f);

        // Create an audio player for this audio channel
        AudioPlayer player = Plugin.voicechatServerApi.createAudioPlayer(channel, Plugin.voicechatServerApi.createEncoder(), audio);

        // Start playing
        if (!speaking.getOrDefault(villager.m_20148_(), false)) {
            // Reached only when this villager isn't already marked speaking; otherwise the new
            // clip is never started, not queued, and the flag clears in the stop callback.
            speaking.put(villager.m_20148_(), true);
            player.startPlaying();
            player.setOnStopped(() -> {
                speaking.put(villager.m_20148_(), false);
            });
        }
    }
}
