// Stand-in for Minecraft's ChatFormatting: the chat colours this mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA(0x00AAAA), GRAY(0xAAAAAA), DARK_GRAY(0x555555), GREEN(0x55FF55), RED(0xFF5555), GOLD(0xFFAA00), YELLOW(0xFFFF55);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int color() {
        return color;
    }
}
