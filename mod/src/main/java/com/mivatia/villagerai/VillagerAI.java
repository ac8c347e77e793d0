/*
 * Mod entry point. The constructor wires common setup on the mod bus, registers this instance on
 * the Forge bus for logout events, and registers Config.SPEC as a server config. Networking is set
 * up during common setup, each client announces itself on login through ClientEvents, and logout
 * clears the server's handshake record for that player.
 */
package com.mivatia.villagerai;

import com.mivatia.villagerai.networking.HandshakeManager;
import com.mivatia.villagerai.networking.ModHandshakePacket;
import com.mivatia.villagerai.networking.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(VillagerAI.MODID)
public class VillagerAI
{
    public static final String MODID = "villagerai";
    public static final Logger LOGGER = LogUtils.getLogger();

    public VillagerAI(FMLJavaModLoadingContext context)
    {
        IEventBus modEventBus = context.getModEventBus();
        modEventBus.addListener(this::commonSetup);
        // Needed because onPlayerLoggingOut is an instance method; without this registration its
        // @SubscribeEvent would never fire.
        MinecraftForge.EVENT_BUS.register(this);
        // As a SERVER config, its values reach Config.onLoad only once a server loads them.
        context.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
    }

    public void commonSetup(final FMLCommonSetupEvent event) {
        // Register the modded network
        event.enqueueWork(() -> ModNetwork.register());
    }

    /**
     * On joining, the client announces itself so the server can send it caption packets instead of
     * chat text. Client-only, so a dedicated server never loads the client event class.
     */
    @Mod.EventBusSubscriber(modid = MODID, value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onPlayerLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
            // Sent on every login, so a reconnecting client is recorded again after the logout
            // handler cleared it.
            ModNetwork.CHANNEL.sendToServer(new ModHandshakePacket());
        }
    }

    @SubscribeEvent
    public void onPlayerLoggingOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Once the record is cleared, that player gets chat text instead of captions until a new
        // handshake arrives.
        HandshakeManager.removePlayer((ServerPlayer) event.getEntity());
    }
}
