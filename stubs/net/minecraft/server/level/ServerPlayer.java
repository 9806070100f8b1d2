// Stand-in for Minecraft's ServerPlayer: a player whose client connects as it is made; opens menus, and the client builds
// its copy from the extra data buffer and shows the menu's screen.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.extensions.IMenuProviderExtension;

public class ServerPlayer extends Player {
    /** The client this player is connected from. */
    public final LocalPlayer client = new LocalPlayer();
    private final ServerLevel level;
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        this.level = level;
        Minecraft.getInstance().connect(this);
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public boolean hasDisconnected() {
        return false;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        int id = ++containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        buf.writeBlockPos(pos);
        if (provider instanceof IMenuProviderExtension extension) {
            extension.writeClientSideData(menu, buf);
        }
        MenuScreens.create(menu.getType(), Minecraft.getInstance(), id, provider.getDisplayName(), buf);
        return OptionalInt.of(id);
    }
}
