// Stand-in for AE2's running crafting job: crafts still to push per pattern, and the materials taken for them.
package appeng.crafting.execution;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import java.util.HashMap;
import java.util.Map;

public class ExecutingCraftingJob {
    final Map<IPatternDetails, Long> tasks = new HashMap<>();
    final KeyCounter inventory;

    public ExecutingCraftingJob(IPatternDetails pattern, long crafts, KeyCounter inventory) {
        this.tasks.put(pattern, crafts);
        this.inventory = inventory;
    }

    public long remaining(IPatternDetails pattern) {
        return tasks.getOrDefault(pattern, 0L);
    }

    public KeyCounter inventory() {
        return inventory;
    }
}
