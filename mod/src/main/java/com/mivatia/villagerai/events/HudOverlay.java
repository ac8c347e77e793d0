package com.mivatia.villagerai.events;

import com.mivatia.villagerai.VillagerAI;
import com.mivatia.villagerai.util.CaptionManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = VillagerAI.MODID,
        bus   = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
@OnlyIn(Dist.CLIENT)
public class HudOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while f_91073_ is null, and captions are then neither pulled nor
        // expired.
        if (mc.f_91073_ == null) return;

        GuiGraphics gui = event.getGuiGraphics();
        Font font = mc.f_91062_;

        // Grab a list of “(text, secondsLeft)” entries:
        List<CaptionManager.CaptionEntry> captions = CaptionManager.snapshot();
        // snapshot() also promotes due scheduled captions and prunes expired ones.
        if (captions.isEmpty()) return;

        int screenWidth  = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        // The first caption sits 50 px above the bottom edge, and each later one is stacked 13 px
        // higher.
        int baseY        = screenHeight - 50;

        for (CaptionManager.CaptionEntry entry : captions) {
            String text      = entry.text();
            float  secondsLeft = entry.secondsLeft();

            // Calculate alpha 0..255 over the last 1 second.
            float alpha = 1.0f;
            float fadeStart = 1.0f;
            if (secondsLeft < fadeStart) {
                // Linear fade over the last second: 0.5 s left gives alpha 0.5, which rounds to
                // 128, so the color is 0x80FFFFFF.
                alpha = Math.max(0.0f, secondsLeft / fadeStart);
            }
            // The mask keeps the value within one byte before it is shifted into the alpha
            // position. The font draws an alpha below 4 as opaque, so 4 is the floor.
            int alphaByte = Math.max(4, Math.round(alpha * 255) & 0xFF);

            int color = (alphaByte << 24) | 0xFFFFFF;
            Component comp = Component.m_237113_(text);
            int textWidth = font.m_92852_(comp);
            // Centered horizontally. Integer division drops the half pixel when the gap is odd.
            int x = (screenWidth - textWidth) / 2;

            gui.m_280614_(
                    font,
                    comp,
                    x,
                    baseY,
                    color,
                    true
            );

            // Font line height (9) plus spacing
            baseY -= (9 + 4);
        }
    }
}
