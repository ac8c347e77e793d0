// Stand-in for Minecraft's GUI renderer: records each string drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record DrawnString(String text, int x, int y, int color) { }

    private final List<DrawnString> drawn = new ArrayList<>();

    /** drawString */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        // Nothing is drawn and dropShadow is ignored, unlike Minecraft.
        drawn.add(new DrawnString(text.getString(), x, y, color));
        return x + font.m_92852_(text);
    }

    public List<DrawnString> getDrawn() {
        return drawn;
    }
}
