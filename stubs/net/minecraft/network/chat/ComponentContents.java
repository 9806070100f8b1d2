// Stand-in for Minecraft's ComponentContents: the text a component resolves to.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
