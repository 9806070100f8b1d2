// Stand-in for Minecraft's HolderLookup: only its Provider is handed around when saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
