/*
 * Reads a tick limit from a system property and maps one wait state to a Decision; a limit of zero
 * or less disables the check.
 */
package vallaria;

public final class WatchdogSettings {
    public static final String TICKS_PROPERTY = "vallaria.watchdog.ticks";
    public static final long DEFAULT_TICKS = 0L;

    private WatchdogSettings() {
    }

    /**
     * A missing, blank or unparsable value gives 0, and isEnabled treats that, like any negative
     * value, as off.
     */
    public static long configuredTicks() {
        var value = System.getProperty(TICKS_PROPERTY);
        if (value == null || value.isBlank()) {
            return DEFAULT_TICKS;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException ignored) {
            return DEFAULT_TICKS;
        }
    }

    public static boolean isEnabled() {
        return configuredTicks() > 0L;
    }

    /**
     * Checks run in order: limit, waiting, progress, then stall count; with a limit of 100, 99
     * stalled ticks gives WAITING and 100 gives CANCEL.
     */
    public static Decision evaluate(boolean waiting, int stalledTicks, boolean progressedSinceLastEvaluation, long thresholdTicks) {
        if (thresholdTicks <= 0L) {
            return Decision.DISABLED;
        }
        if (!waiting) {
            return Decision.DISARMED;
        }
        if (progressedSinceLastEvaluation) {
            return Decision.RESET_ACTIVITY;
        }
        return stalledTicks >= thresholdTicks ? Decision.CANCEL : Decision.WAITING;
    }

    public enum Decision {
        DISABLED,
        DISARMED,
        WAITING,
        RESET_ACTIVITY,
        CANCEL
    }
}
