// Stand-in for Minecraft's FormattedCharSequence: text laid out for display.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
