// Stand-in for Minecraft's game window: only its GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiWidth;
    private final int guiHeight;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return guiWidth;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return guiHeight;
    }
}
