// Stand-in for AE2's crafting CPU: runs one job whose materials it took from the grid's storage.
package appeng.me.cluster.implementations;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.execution.ExecutingCraftingJob;
import appeng.me.Grid;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

public class CraftingCPUCluster implements ICraftingCPU {
    private final Grid grid;
    private ExecutingCraftingJob job;

    public CraftingCPUCluster(Grid grid) {
        this.grid = grid;
    }

    /** Starts a job of some crafts of one pattern, taking what the grid's storage holds of their inputs. */
    public ExecutingCraftingJob startJob(IPatternDetails pattern, long crafts) {
        KeyCounter inventory = new KeyCounter();
        for (IPatternDetails.IInput input : pattern.getInputs()) {
            GenericStack first = input.getPossibleInputs()[0];
            long got = grid.extract(first.what(), first.amount() * input.getMultiplier() * crafts, Actionable.MODULATE, null);
            if (got > 0) {
                inventory.add(first.what(), got);
            }
        }
        job = new ExecutingCraftingJob(pattern, crafts, inventory);
        return job;
    }

    public ExecutingCraftingJob getJob() {
        return job;
    }

    @Override
    public boolean isBusy() {
        return job != null;
    }

    /** Ends the job and returns its materials to the grid's storage. */
    @Override
    public void cancelJob() {
        if (job != null) {
            for (Object2LongMap.Entry<AEKey> e : job.inventory()) {
                grid.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE, null);
            }
            job = null;
        }
    }
}
