// Stand-in for Simple Voice Chat's server: it starts plugins and posts their events.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public class VoicechatServer implements EventRegistration {
    private final VoicechatServerApi api = new VoicechatServerApi();
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    public void addPlugin(VoicechatPlugin plugin) {
        plugin.initialize(api);
        plugin.registerEvents(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        listeners.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) onEvent);
    }

    private void post(Object event) {
        listeners.getOrDefault(event.getClass(), List.of()).forEach(listener -> listener.accept(event));
    }

    public void start() {
        post(new VoicechatServerStartedEvent(api));
    }

    public void receiveMicrophonePacket(ServerPlayer sender, byte[] opusData) {
        post(new MicrophonePacketEvent(new VoicechatConnection(api.fromEntity(sender)), new MicrophonePacket(opusData)));
    }

    public VoicechatServerApi getApi() {
        return api;
    }
}
