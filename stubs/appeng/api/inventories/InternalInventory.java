// Stand-in for AE2's InternalInventory: slot access to a block's inventory.
package appeng.api.inventories;

import net.minecraft.world.item.ItemStack;

public interface InternalInventory {
    int size();

    ItemStack getStackInSlot(int slot);

    void setItemDirect(int slot, ItemStack stack);

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    static InternalInventory empty() {
        return new InternalInventory() {
            @Override
            public int size() {
                return 0;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return ItemStack.EMPTY;
            }

            @Override
            public void setItemDirect(int slot, ItemStack stack) {
            }
        };
    }
}
