package com.mivatia.villagerai;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivatia.villagerai.networking.CaptionPacket;
import com.mivatia.villagerai.networking.HandshakeManager;
import com.mivatia.villagerai.networking.ModNetwork;
import com.mivatia.villagerai.util.CaptionManager;
import com.mivatia.villagerai.util.CaptionUtils;
import com.mivatia.villagerai.util.CaptionUtils.Timestamp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.DrawnString;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class CaptionTest {
    private static List<DrawnString> renderHud() {
        GuiGraphics gui = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui));
        return gui.getDrawn();
    }

    @Test
    void loginMarksThePlayerAndLogoutClearsIt() {
        ServerPlayer player = TestHost.player(TestHost.level(), "Modded", 0);
        ServerPlayer other = TestHost.player(TestHost.level(), "Vanilla", 0);
        Minecraft.m_91087_().login(player);
        assertTrue(HandshakeManager.hasMod(player));
        assertFalse(HandshakeManager.hasMod(other));
        TestHost.SERVER.m_6846_().m_11286_(player);
        assertFalse(HandshakeManager.hasMod(player));
    }

    @Test
    void captionsArriveOnTheHudCentredStackedAndFading() throws Exception {
        CaptionManager.clear();
        ServerPlayer player = TestHost.player(TestHost.level(), "Reader", 0);
        Minecraft.m_91087_().login(player);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CaptionPacket(List.of(
                new Timestamp(0f, 1.2f, "Hello there "), new Timestamp(0f, 0.5f, "friend "), new Timestamp(0.3f, 0.9f, "later "))));

        List<DrawnString> first = renderHud();
        assertEquals(List.of("Hello there ", "friend "), first.stream().map(DrawnString::text).toList());
        assertEquals((427 - 72) / 2, first.get(0).x());
        assertEquals(240 - 50, first.get(0).y());
        assertEquals((427 - 42) / 2, first.get(1).x());
        assertEquals(240 - 50 - 13, first.get(1).y());
        assertEquals(0xFFFFFFFF, first.get(0).color());
        int fading = first.get(1).color() >>> 24;
        assertTrue(fading > 100 && fading < 140, "alpha " + fading);

        Thread.sleep(600);
        List<DrawnString> later = renderHud();
        assertEquals(List.of("Hello there ", "later "), later.stream().map(DrawnString::text).toList());
        assertTrue(later.get(0).color() >>> 24 < 255);
    }

    @Test
    void captionPacketSurvivesEncodingAndRefusesABogusCount() {
        ByteBuf sent = Unpooled.buffer();
        new CaptionPacket(List.of(new Timestamp(0.5f, 1.25f, "Grüße "), new Timestamp(1.3f, 2f, "dir "))).toBytes(new FriendlyByteBuf(sent));
        byte[] bytes = ByteBufUtil.getBytes(sent);
        ByteBuf again = Unpooled.buffer();
        new CaptionPacket(new FriendlyByteBuf(sent)).toBytes(new FriendlyByteBuf(again));
        assertArrayEquals(bytes, ByteBufUtil.getBytes(again));

        assertThrows(IllegalArgumentException.class, () -> new CaptionPacket(new FriendlyByteBuf(Unpooled.buffer().writeInt(3).writeZero(20))));
        assertThrows(IllegalArgumentException.class, () -> new CaptionPacket(new FriendlyByteBuf(Unpooled.buffer().writeInt(-1).writeZero(20))));
    }

    @Test
    void wordsAreGroupedByCountAndDurationWithPunctuationGlued() {
        List<Timestamp> words = List.of(new Timestamp(0f, 0.3f, "one "), new Timestamp(0.4f, 0.7f, "two "),
                new Timestamp(0.8f, 1.1f, "three "), new Timestamp(1.2f, 1.5f, "four "));
        assertEquals(List.of(new Timestamp(0f, 1.1f, "one two three "), new Timestamp(1.2f + 0.05f, 1.5f, "four ")),
                CaptionUtils.groupWordsToLines(words, 3, 10f));
        assertEquals(List.of(new Timestamp(0f, 0.7f, "one two "), new Timestamp(0.8f + 0.05f, 1.5f, "three four ")),
                CaptionUtils.groupWordsToLines(words, 10, 1.0f));

        List<Timestamp> punctuated = List.of(new Timestamp(0f, 0.3f, "Hi"), new Timestamp(0.3f, 0.35f, ", "), new Timestamp(0.4f, 0.7f, "you "));
        assertEquals(List.of(new Timestamp(0f, 0.35f, "Hi, "), new Timestamp(0.4f + 0.05f, 0.7f, "you ")),
                CaptionUtils.groupWordsToLines(punctuated, 1, 10f));
    }

    @Test
    void invalidCaptionsAreDroppedAndCaptionsExpire() throws Exception {
        CaptionManager.clear();
        CaptionManager.addCaption(null, 1f);
        CaptionManager.addCaption("no time", 0f);
        CaptionManager.scheduleCaption("in the past", -1f, 1f);
        CaptionManager.scheduleCaption("no time", 0f, 0f);
        CaptionManager.addCaption("brief", 0.05f);
        assertEquals(List.of("brief"), CaptionManager.snapshot().stream().map(CaptionManager.CaptionEntry::text).toList());
        Thread.sleep(80);
        assertTrue(CaptionManager.snapshot().isEmpty());
    }
}
