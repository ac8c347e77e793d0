// Stand-in for Minecraft's client: level (null until login), font, window and the player logged in.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** level */
    public volatile Level f_91073_;
    /** font */
    public final Font f_91062_ = new Font();
    private final Window window = new Window(427, 240);
    private volatile ServerPlayer player;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** The client joins as the given player: its level shows and LoggingIn is posted. */
    public void login(ServerPlayer player) {
        this.player = player;
        this.f_91073_ = player.m_9236_();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }
}
