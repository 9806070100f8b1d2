/*
 * Gates debug logging on two clocks: a global last-activity time set by activity, and a per-key
 * time of last output. claim passes only while some activity happened within the last 5 seconds
 * and the key has not been claimed in the last 5 seconds; debug writes to the logger only after a
 * successful claim.
 */
package vallaria;

import com.vallaria.VallaRia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 按键节流的调试日志：仅在最近有活动时输出，且同一键在间隔内只输出一次。 */
public final class DebugThrottle {

    /** 最近一次活动后多长时间内允许输出调试日志（毫秒）。 */
    public static final long ACTIVITY_TIMEOUT_MS = 5_000;

    /** 同一键两次输出之间的最小间隔（毫秒）。 */
    public static final long CLAIM_INTERVAL_MS = 5_000;

    private static final Map<String, Long> lastClaimTimes = new ConcurrentHashMap<>();

    private static volatile long lastActivityTime;

    private DebugThrottle() {
    }

    /** 记录一次活动。 */
    public static void activity() {
        updateActivity(System.currentTimeMillis());
    }

    static void updateActivity(long now) {
        // Only moves forward, so an older timestamp cannot shorten the active window.
        if (now > lastActivityTime) {
            lastActivityTime = now;
        }
    }

    static boolean isRecentlyActive(long now) {
        long last = lastActivityTime;
        // Zero means no activity has been recorded yet. Example: activity at 10000 and now 15000
        // gives 5000, still active; 15001 is not.
        return last > 0 && now - last <= ACTIVITY_TIMEOUT_MS;
    }

    /**
     * 最近有活动且该键距上次输出已超过间隔时返回 true，并记下本次时间。
     */
    public static boolean claim(String key) {
        long now = System.currentTimeMillis();
        if (!isRecentlyActive(now)) {
            return false;
        }
        return claimAt(key, now);
    }

    static boolean claimAt(String key, long now) {
        Long last = lastClaimTimes.get(key);
        // Example: last claim at 10000, now 14999 gives 4999 and is refused; 15000 passes and
        // becomes the new claim time.
        if (last != null && now - last < CLAIM_INTERVAL_MS) {
            return false;
        }
        lastClaimTimes.put(key, now);
        return true;
    }

    /**
     * 经 {@link #claim} 节流后的 LOGGER.debug。
     */
    public static void debug(String key, String message, Object... args) {
        if (!claim(key)) {
            return;
        }
        VallaRia.LOGGER.debug(message, args);
    }
}
