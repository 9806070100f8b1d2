// Stand-in for Minecraft's GuiGraphics: records the text drawn on it, in order; nothing is rendered.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawn.add(text.getString());
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }
}
