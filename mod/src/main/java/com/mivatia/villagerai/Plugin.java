/*
 * Connects the mod to the voice chat API. The annotation lets the API discover this plugin, and
 * initialize keeps the general API. registerEvents routes the server start event and every
 * microphone packet, and onServerStarted registers a volume category whose id is
 * VILLAGER_CATEGORY. The server API and category fields stay null until that start event has run.
 */
package com.mivatia.villagerai;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import javax.annotation.Nullable;

@ForgeVoicechatPlugin
public class Plugin implements VoicechatPlugin {
    public static String VILLAGER_CATEGORY = "villagers";
    public static VoicechatApi voicechatApi;

    @Nullable
    public static VoicechatServerApi voicechatServerApi;
    @Nullable
    public static VolumeCategory villagerCategory;

    @Override
    public String getPluginId() {
        return VillagerAI.MODID;
    }

    @Override
    public void initialize(VoicechatApi api) {
        voicechatApi = api;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        // Each microphone packet goes straight to PacketHandler.receivePacket, which does its own
        // buffering and villager check.
        registration.registerEvent(MicrophonePacketEvent.class, PacketHandler::receivePacket);
    }

    public void onServerStarted(VoicechatServerStartedEvent event) {
        // This is where you can do any setups needed for the listener
        voicechatServerApi = event.getVoicechat();
        // The id is read from VILLAGER_CATEGORY at this point, so changing that public field
        // before server start changes the registered id.
        villagerCategory = voicechatServerApi.volumeCategoryBuilder()
                .setId(VILLAGER_CATEGORY)
                .setName("Villagers")
                .setDescription("The volume of all villager voice channels")
                .build();
        voicechatServerApi.registerVolumeCategory(villagerCategory);
    }
}
