// Stand-in for AE2's grid: one network with an ME storage that holds amounts (up to a capacity), stored AE,
// crafting CPUs (ticked at the end of each server tick) and the patterns its crafting providers offer.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class Grid implements IGrid, IStorageService, IEnergyService, ICraftingService, MEStorage {
    private final KeyCounter stored = new KeyCounter();
    private final List<GridNode> nodes = new ArrayList<>();
    private final Set<ICraftingCPU> cpus = new LinkedHashSet<>();
    private final List<IPatternDetails> patterns = new ArrayList<>();
    private long capacity = Long.MAX_VALUE;
    private double power;

    public Grid() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
            for (ICraftingCPU cpu : cpus) {
                ((CraftingCPUCluster) cpu).craftingLogic.tickCraftingLogic();
            }
        });
    }

    void addNode(GridNode node) {
        nodes.add(node);
    }

    /** Limits how many units in total the storage holds. */
    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public CraftingCPUCluster addCpu() {
        CraftingCPUCluster cpu = new CraftingCPUCluster(this);
        cpus.add(cpu);
        return cpu;
    }

    @Override
    public IStorageService getStorageService() {
        return this;
    }

    @Override
    public IEnergyService getEnergyService() {
        return this;
    }

    @Override
    public ICraftingService getCraftingService() {
        return this;
    }

    @Override
    public MEStorage getInventory() {
        return this;
    }

    @Override
    public KeyCounter getCachedInventory() {
        // Returns the live counter, so every change shows at once; AE2 hands out a cached copy it
        // refreshes each tick.
        return stored;
    }

    /** Offers to CPUs waiting for the key first, then stores the rest. */
    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long toCpus = 0;
        for (ICraftingCPU cpu : cpus) {
            toCpus += ((CraftingCPUCluster) cpu).craftingLogic.insert(what, amount - toCpus, mode);
        }
        long total = 0;
        for (Object2LongMap.Entry<AEKey> e : stored) {
            total += e.getLongValue();
        }
        long accepted = Math.max(0, Math.min(amount - toCpus, capacity - total));
        if (mode == Actionable.MODULATE && accepted > 0) {
            stored.add(what, accepted);
        }
        return toCpus + accepted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long taken = Math.max(0, Math.min(amount, stored.get(what)));
        if (mode == Actionable.MODULATE && taken > 0) {
            stored.remove(what, taken);
        }
        return taken;
    }

    @Override
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double taken = Math.min(multiplier.multiply(amount), power);
        if (mode == Actionable.MODULATE) {
            power -= taken;
        }
        return multiplier.divide(taken);
    }

    /**
     * Takes any amount with no overflow and no upper bound; AE2's energy service returns what its
     * stored capacity cannot hold.
     */
    @Override
    public double injectPower(double amount, Actionable mode) {
        if (mode == Actionable.MODULATE) {
            power += amount;
        }
        return 0;
    }

    @Override
    public double getStoredPower() {
        return power;
    }

    @Override
    public double getMaxStoredPower() {
        return Double.MAX_VALUE;
    }

    @Override
    public boolean isNetworkPowered() {
        return power > 0;
    }

    @Override
    public Set<ICraftingCPU> getCpus() {
        return cpus;
    }

    @Override
    public Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft) {
        List<IPatternDetails> out = new ArrayList<>();
        for (IPatternDetails p : patterns) {
            for (GenericStack o : p.getOutputs()) {
                if (o.what().equals(whatToCraft)) {
                    out.add(p);
                    break;
                }
            }
        }
        return out;
    }

    /** The crafting providers on the grid that offer the pattern. */
    public List<ICraftingProvider> getProviders(IPatternDetails pattern) {
        List<ICraftingProvider> out = new ArrayList<>();
        for (GridNode n : nodes) {
            ICraftingProvider provider = n.getService(ICraftingProvider.class);
            if (provider != null && provider.getAvailablePatterns().contains(pattern)) {
                out.add(provider);
            }
        }
        return out;
    }

    /** Reads the patterns of every crafting provider on the grid again. */
    @Override
    public void refreshNodeCraftingProvider(IGridNode node) {
        patterns.clear();
        for (GridNode n : nodes) {
            ICraftingProvider provider = n.getService(ICraftingProvider.class);
            if (provider != null) {
                patterns.addAll(provider.getAvailablePatterns());
            }
        }
    }
}
