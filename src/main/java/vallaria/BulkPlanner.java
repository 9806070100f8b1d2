package vallaria;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import com.vallaria.VallaRia;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * GarbeTroCalculation mode: pushes a whole order at once. AE2's public API does not show how many crafts of a pattern a
 * CPU's running job still has, so the job is read through AE2's internals, looked up once by reflection; a failed
 * lookup means no plan, and pushes go one at a time.
 */
public final class BulkPlanner {
    private static volatile boolean lookupDone;
    private static Field jobField;
    private static Field tasksField;
    private static Field inventoryField;
    /** Ticks in a row that a CPU's job of the offered patterns saw no push. */
    private static final Map<ICraftingCPU, Integer> STALLED = new WeakHashMap<>();

    private BulkPlanner() {
    }

    private static boolean lookup() {
        if (!lookupDone) {
            synchronized (BulkPlanner.class) {
                if (!lookupDone) {
                    try {
                        Class<?> job = Class.forName("appeng.crafting.execution.ExecutingCraftingJob");
                        tasksField = accessible(job.getDeclaredField("tasks"));
                        inventoryField = accessible(job.getDeclaredField("inventory"));
                        jobField = accessible(Class.forName("appeng.me.cluster.implementations.CraftingCPUCluster").getDeclaredField("job"));
                    } catch (Throwable t) {
                        jobField = null;
                    }
                    lookupDone = true;
                }
            }
        }
        return jobField != null;
    }

    private static Field accessible(Field field) {
        field.setAccessible(true);
        return field;
    }

    /** The remaining crafts of one pattern in a CPU's running job. */
    private record Task(ICraftingCPU cpu, Map<IPatternDetails, Long> tasks, KeyCounter inventory, IPatternDetails pattern,
            long remaining) {
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static Task findTask(IGrid grid, List<IPatternDetails> patterns) throws IllegalAccessException {
        for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
            Object job = jobField.getDeclaringClass().isInstance(cpu) ? jobField.get(cpu) : null;
            if (job == null) {
                continue;
            }
            Map<IPatternDetails, Long> tasks = (Map<IPatternDetails, Long>) tasksField.get(job);
            for (IPatternDetails pattern : patterns) {
                Long remaining = tasks.get(pattern);
                if (remaining != null && remaining > 0) {
                    return new Task(cpu, tasks, (KeyCounter) inventoryField.get(job), pattern, remaining);
                }
            }
        }
        return null;
    }

    /** In GarbeTroCalculation mode, a plan for all crafts of the pattern that a running job still has; else null. */
    @Nullable
    public static BulkPlan resolve(@Nullable IGrid grid, IPatternDetails pattern) {
        if (!ProxyCrafterConfig.GarbeTroCalculationMode() || grid == null || !lookup()) {
            return null;
        }
        try {
            Task task = findTask(grid, List.of(pattern));
            return task == null ? null : new BulkPlan(task);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Counts the ticks a job of the offered patterns sees no push; the watchdog settings decide when it is cancelled. */
    public static void force(@Nullable IGrid grid, boolean wasPushing, List<IPatternDetails> patterns) {
        if (grid == null || patterns.isEmpty() || !lookup()) {
            return;
        }
        try {
            Task task = findTask(grid, patterns);
            if (task == null) {
                return;
            }
            int stalledTicks = wasPushing ? 0 : STALLED.merge(task.cpu(), 1, Integer::sum);
            WatchdogSettings.Decision decision = WatchdogSettings.evaluate(true, stalledTicks, wasPushing, WatchdogSettings.configuredTicks());
            if (decision == WatchdogSettings.Decision.RESET_ACTIVITY) {
                STALLED.remove(task.cpu());
            } else if (decision == WatchdogSettings.Decision.CANCEL) {
                STALLED.remove(task.cpu());
                task.cpu().cancelJob();
                VallaRia.LOGGER.warn("[VallaRia][GarbeTroCalculation] job stalled for {} ticks, cancelled", stalledTicks);
            }
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][GarbeTroCalculation] watchdog failed", t);
        }
    }

    public static final class BulkPlan {
        private final Task task;

        private BulkPlan(Task task) {
            this.task = task;
        }

        public long remaining() {
            return task.remaining();
        }

        /** Takes the inputs of every remaining craft from the job's materials, or nothing if any falls short. */
        public boolean extract(Level level) {
            Map<AEKey, Long> take = new LinkedHashMap<>();
            for (IPatternDetails.IInput input : task.pattern().getInputs()) {
                long need = Math.multiplyExact(input.getPossibleInputs()[0].amount() * input.getMultiplier(), task.remaining());
                AEKey found = null;
                for (Object2LongMap.Entry<AEKey> held : task.inventory()) {
                    if (input.isValid(held.getKey(), level) && held.getLongValue() - take.getOrDefault(held.getKey(), 0L) >= need) {
                        found = held.getKey();
                        break;
                    }
                }
                if (found == null) {
                    return false;
                }
                take.merge(found, need, Long::sum);
            }
            take.forEach(task.inventory()::remove);
            return true;
        }

        /** Marks the remaining crafts as pushed. */
        public void commit() {
            task.tasks().merge(task.pattern(), -task.remaining(), Long::sum);
        }
    }
}
