// Stand-in for AE2's IGrid: a network of nodes and its services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IStorageService getStorageService();

    IEnergyService getEnergyService();

    ICraftingService getCraftingService();
}
