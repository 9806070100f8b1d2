// Stand-in for AE2's crafting CPU: runs one job whose materials it took from the grid's storage.
package appeng.me.cluster.implementations;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.crafting.execution.CraftingCpuLogic;
import appeng.me.Grid;

public class CraftingCPUCluster implements ICraftingCPU {
    public final CraftingCpuLogic craftingLogic;

    public CraftingCPUCluster(Grid grid) {
        this.craftingLogic = new CraftingCpuLogic(grid);
    }

    /** Starts a job of some crafts of one pattern, taking what the grid's storage holds of their inputs. */
    public void startJob(IPatternDetails pattern, long crafts) {
        craftingLogic.startJob(pattern, crafts);
    }

    @Override
    public boolean isBusy() {
        return craftingLogic.hasJob();
    }

    /** Ends the job and returns its materials to the grid's storage. */
    @Override
    public void cancelJob() {
        craftingLogic.cancel();
    }
}
