// Stand-in for Minecraft's Player: its open menu and the messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class Player extends LivingEntity {
    public AbstractContainerMenu containerMenu;
    public final List<Component> messages = new ArrayList<>();
    private final Inventory inventory = new Inventory(this);

    public Inventory getInventory() {
        return inventory;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    /** Opening a menu is the server's work; a client-side player does nothing. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return OptionalInt.empty();
    }
}
