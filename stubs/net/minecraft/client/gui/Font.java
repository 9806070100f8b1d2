// Stand-in for Minecraft's Font: the font text is drawn with; nothing is measured or rendered.
package net.minecraft.client.gui;

public class Font {
}
