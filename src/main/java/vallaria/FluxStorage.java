package vallaria;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;

/**
 * The only class that names Flux types ({@code FluxKey}/{@code EnergyType}). Touched exclusively
 * behind {@link FluxBridge#isLoaded()}, so it is not loaded when Applied Flux is absent. Works on
 * the grid's storage service ({@code grid.getStorageService()}).
 */
final class FluxStorage {

    private FluxStorage() {
    }

    static long extractFe(IGrid grid, IActionSource source, long amount, boolean simulateOnly) {
        return grid.getStorageService().getInventory()
                .extract(FluxKey.of(EnergyType.FE), amount,
                        Actionable.ofSimulate(simulateOnly), source);
    }

    static long storedFe(IGrid grid) {
        return grid.getStorageService().getCachedInventory()
                .get(FluxKey.of(EnergyType.FE));
    }
}
