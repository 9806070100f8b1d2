// Stand-in for AE2's ListCraftingInventory: amounts per key held or awaited by a crafting CPU.
package appeng.crafting.inv;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public class ListCraftingInventory {
    public final KeyCounter list = new KeyCounter();

    public void insert(AEKey what, long amount, Actionable mode) {
        if (mode == Actionable.MODULATE) {
            list.add(what, amount);
        }
    }

    public long extract(AEKey what, long amount, Actionable mode) {
        long taken = Math.max(0, Math.min(amount, list.get(what)));
        if (mode == Actionable.MODULATE && taken > 0) {
            list.remove(what, taken);
        }
        return taken;
    }
}
