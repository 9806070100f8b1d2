// Stand-in for AE2's CraftingCpuLogic: a crafting CPU's job and materials, pushed to the grid's providers each tick.
package appeng.crafting.execution;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.Grid;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CraftingCpuLogic {
    private final Grid grid;
    private ExecutingCraftingJob job;
    private final ListCraftingInventory inventory = new ListCraftingInventory();

    public CraftingCpuLogic(Grid grid) {
        this.grid = grid;
    }

    /** Starts a job of some crafts of one pattern, taking what the grid's storage holds of their inputs. */
    public void startJob(IPatternDetails pattern, long crafts) {
        for (IPatternDetails.IInput input : pattern.getInputs()) {
            GenericStack first = input.getPossibleInputs()[0];
            long got = grid.extract(first.what(), first.amount() * input.getMultiplier() * crafts, Actionable.MODULATE, null);
            inventory.insert(first.what(), got, Actionable.MODULATE);
        }
        job = new ExecutingCraftingJob(pattern, crafts);
    }

    public boolean hasJob() {
        return job != null;
    }

    /**
     * For each task with crafts left, takes one craft's inputs (one counter per pattern input) and offers them to the
     * providers of the pattern; a push counts the task down and awaits the craft's outputs, else the inputs go back.
     * A job with no tasks left and nothing awaited ends.
     */
    public void tickCraftingLogic() {
        if (job == null) {
            return;
        }
        for (Iterator<Map.Entry<IPatternDetails, ExecutingCraftingJob.TaskProgress>> it = job.tasks.entrySet().iterator(); it.hasNext();) {
            Map.Entry<IPatternDetails, ExecutingCraftingJob.TaskProgress> task = it.next();
            IPatternDetails pattern = task.getKey();
            KeyCounter[] inputs = new KeyCounter[pattern.getInputs().length];
            boolean complete = true;
            for (int i = 0; i < inputs.length; i++) {
                IPatternDetails.IInput input = pattern.getInputs()[i];
                inputs[i] = new KeyCounter();
                for (GenericStack possible : input.getPossibleInputs()) {
                    long need = possible.amount() * input.getMultiplier();
                    if (inventory.extract(possible.what(), need, Actionable.SIMULATE) == need) {
                        inputs[i].add(possible.what(), inventory.extract(possible.what(), need, Actionable.MODULATE));
                        break;
                    }
                }
                complete &= !inputs[i].isEmpty();
            }
            if (complete && push(pattern, inputs)) {
                for (GenericStack out : pattern.getOutputs()) {
                    job.waitingFor.insert(out.what(), out.amount(), Actionable.MODULATE);
                }
                if (--task.getValue().value <= 0) {
                    it.remove();
                }
                continue;
            }
            for (KeyCounter counter : inputs) {
                for (Object2LongMap.Entry<AEKey> e : counter) {
                    inventory.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                }
            }
        }
        if (job.tasks.isEmpty() && job.waitingFor.list.isEmpty()) {
            cancel();
        }
    }

    private boolean push(IPatternDetails pattern, KeyCounter[] inputs) {
        for (ICraftingProvider provider : grid.getProviders(pattern)) {
            if (!provider.isBusy() && provider.pushPattern(pattern, inputs)) {
                return true;
            }
        }
        return false;
    }

    /** Takes an awaited output of the job into the CPU's materials; returns how much it took. */
    public long insert(AEKey what, long amount, Actionable mode) {
        long taken = job == null ? 0 : job.waitingFor.extract(what, amount, mode);
        inventory.insert(what, taken, mode);
        return taken;
    }

    /** Ends the job and returns the CPU's materials to the grid's storage. */
    public void cancel() {
        job = null;
        for (AEKey key : List.copyOf(inventory.list.keySet())) {
            grid.insert(key, inventory.extract(key, Long.MAX_VALUE, Actionable.MODULATE), Actionable.MODULATE, null);
        }
    }
}
