// Stand-in for AE2's running crafting job: crafts still to push per pattern, and the outputs the CPU waits for.
package appeng.crafting.execution;

import appeng.api.crafting.IPatternDetails;
import appeng.crafting.inv.ListCraftingInventory;

import java.util.HashMap;
import java.util.Map;

public class ExecutingCraftingJob {
    final Map<IPatternDetails, TaskProgress> tasks = new HashMap<>();
    final ListCraftingInventory waitingFor = new ListCraftingInventory();

    ExecutingCraftingJob(IPatternDetails pattern, long crafts) {
        TaskProgress progress = new TaskProgress();
        progress.value = crafts;
        tasks.put(pattern, progress);
    }

    static class TaskProgress {
        long value;
    }
}
