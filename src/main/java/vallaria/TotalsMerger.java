/*
 * Sums maps of per-key amounts into one TreeMap sorted by key, counting only positive values. Null
 * maps and null values are skipped. A total past the long range throws ArithmeticException.
 */
package vallaria;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class TotalsMerger {

    private TotalsMerger() {
    }

    @SafeVarargs
    public static Map<String, Long> sumAll(Map<String, Long>... maps) {
        // A null array or iterable throws; null elements inside it are skipped.
        Objects.requireNonNull(maps, "maps");
        TreeMap<String, Long> out = new TreeMap<>();
        for (Map<String, Long> m : maps) {
            addPositive(out, m);
        }
        return out;
    }

    public static Map<String, Long> sumIterable(Iterable<Map<String, Long>> maps) {
        Objects.requireNonNull(maps, "maps");
        TreeMap<String, Long> out = new TreeMap<>();
        for (Map<String, Long> m : maps) {
            addPositive(out, m);
        }
        return out;
    }

    // Adds up the positive values seen for each key; Math.addExact throws on long overflow.
    private static void addPositive(Map<String, Long> out, Map<String, Long> in) {
        if (in == null) {
            return;
        }
        for (Map.Entry<String, Long> e : in.entrySet()) {
            long v = e.getValue() == null ? 0L : e.getValue();
            // {a:3} and {a:-1, b:2} sum to {a:3, b:2}; a key with no positive value never appears.
            if (v <= 0L) {
                continue;
            }
            out.merge(e.getKey(), v, Math::addExact);
        }
    }
}
