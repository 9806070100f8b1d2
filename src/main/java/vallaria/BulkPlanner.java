package vallaria;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.vallaria.VallaRia;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
    private static Field logicField;
    private static Field jobField;
    private static Field tasksField;
    private static Field valueField;
    private static Field waitingForField;
    private static Field inventoryField;
    private static Field listField;
    private static Method insertMethod;
    private static Method extractMethod;
    /** Ticks in a row that a CPU's job of the offered patterns saw no push. */
    private static final Map<ICraftingCPU, Integer> STALLED = new WeakHashMap<>();

    private BulkPlanner() {
    }

    private static boolean lookup() {
        if (!lookupDone) {
            synchronized (BulkPlanner.class) {
                if (!lookupDone) {
                    try {
                        Class<?> logic = Class.forName("appeng.crafting.execution.CraftingCpuLogic");
                        Class<?> job = Class.forName("appeng.crafting.execution.ExecutingCraftingJob");
                        Class<?> inventory = Class.forName("appeng.crafting.inv.ListCraftingInventory");
                        jobField = accessible(logic.getDeclaredField("job"));
                        inventoryField = accessible(logic.getDeclaredField("inventory"));
                        tasksField = accessible(job.getDeclaredField("tasks"));
                        waitingForField = accessible(job.getDeclaredField("waitingFor"));
                        valueField = accessible(Class.forName(job.getName() + "$TaskProgress").getDeclaredField("value"));
                        listField = inventory.getField("list");
                        insertMethod = inventory.getMethod("insert", AEKey.class, long.class, Actionable.class);
                        extractMethod = inventory.getMethod("extract", AEKey.class, long.class, Actionable.class);
                        logicField = Class.forName("appeng.me.cluster.implementations.CraftingCPUCluster").getField("craftingLogic");
                    } catch (Throwable t) {
                        logicField = null;
                    }
                    lookupDone = true;
                }
            }
        }
        return logicField != null;
    }

    private static Field accessible(Field field) {
        field.setAccessible(true);
        return field;
    }

    /** The remaining crafts of one pattern in a CPU's running job, with the CPU's materials and their amounts. */
    private record Task(ICraftingCPU cpu, Object job, Object progress, Object inventory, KeyCounter held, IPatternDetails pattern,
            long remaining) {
    }

    @Nullable
    private static Task findTask(IGrid grid, List<IPatternDetails> patterns) throws IllegalAccessException {
        for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
            Object logic = logicField.getDeclaringClass().isInstance(cpu) ? logicField.get(cpu) : null;
            Object job = logic == null ? null : jobField.get(logic);
            if (job == null) {
                continue;
            }
            Map<?, ?> tasks = (Map<?, ?>) tasksField.get(job);
            for (IPatternDetails pattern : patterns) {
                Object progress = tasks.get(pattern);
                long remaining = progress == null ? 0 : valueField.getLong(progress);
                if (remaining > 0) {
                    Object inventory = inventoryField.get(logic);
                    return new Task(cpu, job, progress, inventory, (KeyCounter) listField.get(inventory), pattern, remaining);
                }
            }
        }
        return null;
    }

    /**
     * In GarbeTroCalculation mode, a plan for all crafts of the pattern that a running job still has, the one being
     * pushed included; else null.
     */
    @Nullable
    public static BulkPlan resolve(@Nullable IGrid grid, IPatternDetails pattern) {
        if (!ProxyCrafterConfig.garbeTroCalculationMode() || grid == null || !lookup()) {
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

        /**
         * Takes the inputs of every remaining craft but the pushed one (whose inputs came with the push) from the CPU's
         * materials, or nothing if any falls short.
         */
        public boolean extract(Level level) {
            Map<AEKey, Long> take = new LinkedHashMap<>();
            for (IPatternDetails.IInput input : task.pattern().getInputs()) {
                long need = Math.multiplyExact(input.getPossibleInputs()[0].amount() * input.getMultiplier(), task.remaining() - 1);
                AEKey found = null;
                for (Object2LongMap.Entry<AEKey> held : task.held()) {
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
            for (Map.Entry<AEKey, Long> e : take.entrySet()) {
                try {
                    extractMethod.invoke(task.inventory(), e.getKey(), e.getValue(), Actionable.MODULATE);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            return true;
        }

        /**
         * Counts the crafts taken by extract off the task and waits for their outputs; the CPU counts off the pushed
         * one itself.
         */
        public void commit() {
            long others = task.remaining() - 1;
            try {
                valueField.setLong(task.progress(), valueField.getLong(task.progress()) - others);
                Object waitingFor = waitingForField.get(task.job());
                for (GenericStack out : task.pattern().getOutputs()) {
                    insertMethod.invoke(waitingFor, out.what(), out.amount() * others, Actionable.MODULATE);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
