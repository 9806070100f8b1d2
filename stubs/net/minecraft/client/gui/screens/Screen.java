// Stand-in for Minecraft's Screen: a titled screen with its widgets, set up when the client shows it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    /**
     * Takes only Buttons here, whereas Minecraft's Screen accepts any widget that is a renderable,
     * narratable event listener.
     */
    protected <T extends Button> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<Button> children() {
        return children;
    }

    /** Widgets are not drawn. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
