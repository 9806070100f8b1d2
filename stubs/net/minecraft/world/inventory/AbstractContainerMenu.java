// Stand-in for Minecraft's AbstractContainerMenu: an open menu with its id, type, per-tick sync and button hook.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Run by the server once per tick to send the menu's changes to its client; the base has nothing to send. */
    public void broadcastChanges() {
    }

    /** A button of the menu's screen was pressed; true when the menu handled it. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }
}
