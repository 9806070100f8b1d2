// Stand-in for NeoForge's IMenuProviderExtension: writes extra data for the client-side menu.
package net.neoforged.neoforge.client.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IMenuProviderExtension {
    default void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
    }
}
