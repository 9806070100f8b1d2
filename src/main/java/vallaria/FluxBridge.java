package vallaria;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;

import net.neoforged.fml.ModList;

/**
 * Optional integration with <b>Applied Flux</b> ({@code appflux}). All Flux-specific key types
 * ({@code FluxKey}/{@code EnergyType}) live in {@link FluxStorage}; this class only gates access on
 * {@link #isLoaded()}, so when the mod is absent {@link #extractNetworkFe} and
 * {@link #networkFeStored} return {@code 0}.
 */
public final class FluxBridge {

    private static volatile Boolean loadedCache;

    private FluxBridge() {
    }

    /**
     * Whether Applied Flux is present. Cached after the first probe; {@code false} if the probe
     * throws.
     */
    public static boolean isLoaded() {
        Boolean cached = loadedCache;
        if (cached != null) {
            return cached;
        }
        try {
            cached = ModList.get().isLoaded("appflux");
        } catch (Throwable t) {
            cached = Boolean.FALSE;
        }
        loadedCache = cached;
        return cached;
    }

    /**
     * Extract up to {@code amount} FE from {@code grid}'s AE network, as {@code source}.
     * Returns {@code 0} when Flux is absent, {@code amount <= 0}, or the grid is {@code null}.
     * {@code simulateOnly=true} only simulates the extraction.
     */
    public static long extractNetworkFe(IGrid grid, IActionSource source, long amount, boolean simulateOnly) {
        if (amount <= 0L || grid == null || !isLoaded()) {
            return 0L;
        }

        return FluxStorage.extractFe(grid, source, amount, simulateOnly);
    }

    /**
     * Read-only amount of FE in {@code grid}'s cached network inventory. Returns {@code 0} when
     * Flux is absent or the grid is {@code null}.
     */
    public static long networkFeStored(IGrid grid) {
        if (grid == null || !isLoaded()) {
            return 0L;
        }
        return FluxStorage.storedFe(grid);
    }
}
