/*
 * Combines species ledgers by keeping, for each key, the largest positive amount found in any of
 * the given maps. Null maps are skipped, and null, zero or negative amounts never enter the
 * key-sorted result.
 */
package app.flux;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class MaxLedgerMerger {

    private MaxLedgerMerger() {
    }

    @SafeVarargs
    public static Map<String, Long> maxOf(Map<String, Long>... maps) {
        Objects.requireNonNull(maps, "maps");
        Map<String, Long> acc = new TreeMap<>();
        for (Map<String, Long> m : maps) {
            mergeMax(acc, m);
        }
        return acc;
    }

    public static Map<String, Long> maxOf(Iterable<Map<String, Long>> maps) {
        Objects.requireNonNull(maps, "maps");
        Map<String, Long> acc = new TreeMap<>();
        for (Map<String, Long> m : maps) {
            mergeMax(acc, m);
        }
        return acc;
    }

    /**
     * Merging with max makes the order of the maps irrelevant; for example, {A:3} followed by
     * {A:5, B:0} gives {A:5}.
     */
    private static void mergeMax(Map<String, Long> acc, Map<String, Long> m) {
        if (m == null) {
            return;
        }
        for (Map.Entry<String, Long> e : m.entrySet()) {
            long v = e.getValue() == null ? 0L : e.getValue();
            if (v <= 0L) {
                continue;
            }
            acc.merge(e.getKey(), v, Math::max);
        }
    }
}
