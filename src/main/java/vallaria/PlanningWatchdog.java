/*
 * Flags slow planning sections and sends the reports to a replaceable string sink. beginTracking
 * lazily starts one shared daemon scheduler and stores a Watch for the calling thread in the
 * concurrent active map, and endTracking removes that Watch. Every 200 ms, checkStalls scans the
 * map on the scheduler thread, and reportStall snapshots the tracked thread's stack. Thresholds,
 * the reporter and the map are static and shared by all callers.
 */
package vallaria;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Reports planning work that runs too long.
 *
 * <p>Work is tracked per thread between {@code beginTracking} and {@code endTracking}.
 * A background daemon thread checks the open sections; once a section has run past
 * {@link #firstThresholdMs} it is reported with the thread's live stack, and the report
 * repeats at most once per {@link #repeatThresholdMs} while the section is still running.</p>
 *
 * <p>{@code endTracking} also reports a completed section that ran past the first
 * threshold.</p>
 */
public final class PlanningWatchdog {
    /**
     * Read from system properties when the class loads; volatile so that setThresholds and reset
     * are seen by the scheduler thread.
     */
    private static volatile long firstThresholdMs = Long.getLong("vallaria.watchdogMs", 4000L);
    private static volatile long repeatThresholdMs = Long.getLong("vallaria.watchdogRepeatMs", 4000L);

    private static volatile Consumer<String> reporter =
            message -> System.err.println("[VallaRia][watchdog] " + message);

    static final class Watch {
        final Thread thread;
        final String label;
        final long startMillis;
        /**
         * Zero means the watch was never reported, so with ordinary thresholds the first scan past
         * the first threshold reports it at once.
         */
        volatile long lastReportMillis;

        Watch(Thread thread, String label, long startMillis) {
            this.thread = thread;
            this.label = label;
            this.startMillis = startMillis;
            this.lastReportMillis = 0L;
        }
    }

    /**
     * Holds one watch per thread: a second beginTracking on the same thread replaces the first,
     * and one endTracking closes it.
     */
    private static final Map<Thread, Watch> active = new ConcurrentHashMap<>();
    private static volatile ScheduledExecutorService scheduler;
    private static final long CHECK_INTERVAL_MS = 200L;

    private PlanningWatchdog() {
    }

    public static void beginTracking(String label) {
        ensureWatchdogStarted();
        var thread = Thread.currentThread();
        active.put(thread, new Watch(thread, label, System.currentTimeMillis()));
    }

    public static void endTracking() {
        // Removing the watch here means the scanner never reports this section again; a call with
        // nothing open is ignored.
        var watch = active.remove(Thread.currentThread());
        if (watch == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - watch.startMillis;
        if (elapsed >= firstThresholdMs) {
            reporter.accept("SLOW planning completed after " + elapsed + "ms\n    " + watch.label);
        }
    }

    /** Where reports go. Null restores the default. */
    public static void setReporter(Consumer<String> sink) {
        reporter = sink != null ? sink : message -> System.err.println("[VallaRia][watchdog] " + message);
    }

    /** True while any thread has an open tracking window. */
    public static boolean isTracking() {
        return !active.isEmpty();
    }

    /** Sets the stall thresholds. */
    public static void setThresholds(long firstMs, long repeatMs) {
        firstThresholdMs = firstMs;
        repeatThresholdMs = repeatMs;
    }

    /** Restores the configured (system property) thresholds and forgets open windows. */
    public static void reset() {
        firstThresholdMs = Long.getLong("vallaria.watchdogMs", 4000L);
        repeatThresholdMs = Long.getLong("vallaria.watchdogRepeatMs", 4000L);
        active.clear();
    }

    private static void ensureWatchdogStarted() {
        // The volatile read skips the lock once the scheduler exists, and the second check inside
        // the lock stops two racing threads from creating two schedulers.
        if (scheduler != null) {
            return;
        }
        synchronized (PlanningWatchdog.class) {
            if (scheduler != null) {
                return;
            }
            var exec = Executors.newSingleThreadScheduledExecutor(runnable -> {
                var thread = new Thread(runnable, "vallaria-planning-watchdog");
                // A daemon thread never keeps the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            });
            exec.scheduleWithFixedDelay(
                    PlanningWatchdog::checkStalls,
                    CHECK_INTERVAL_MS,
                    CHECK_INTERVAL_MS,
                    TimeUnit.MILLISECONDS);
            scheduler = exec;
        }
    }

    private static void checkStalls() {
        long now = System.currentTimeMillis();
        // Iterating the ConcurrentHashMap view tolerates begin and end calls made during the scan.
        // Example: with both thresholds at 4000 ms, a section open for 9 s is reported near 4 s
        // and 8 s, within one 200 ms scan, and once more by endTracking.
        for (var watch : active.values()) {
            long elapsed = now - watch.startMillis;
            if (elapsed < firstThresholdMs) {
                continue;
            }
            if (now - watch.lastReportMillis < repeatThresholdMs) {
                continue;
            }
            watch.lastReportMillis = now;
            reportStall(watch, elapsed);
        }
    }

    private static void reportStall(Watch watch, long elapsed) {
        // The stack is read live, so it may already show later code, or be empty if the thread has
        // finished.
        var stack = watch.thread.getStackTrace();
        var sb = new StringBuilder(512);
        sb.append("SLOW planning still running after ").append(elapsed).append("ms\n")
          .append("    ").append(watch.label).append('\n')
          .append("    thread '").append(watch.thread.getName()).append("' stack (")
          .append(stack.length).append(" frames):\n");
        for (var frame : stack) {
            sb.append("\tat ").append(frame).append('\n');
        }
        // An exception escaping here would cancel the repeating scan for good.
        try {
            reporter.accept(sb.toString());
        } catch (RuntimeException ignored) {
        }
    }
}
