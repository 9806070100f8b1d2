/*
 * Long helpers that clamp to zero: the smaller of two positives, subtraction floored at zero, and
 * a non-positive test.
 */
package app.flux;

public final class FluxMath {

    private FluxMath() {
    }

    public static long minPositive(long a, long b) {
        if (a <= 0L || b <= 0L) {
            return 0L;
        }
        return Math.min(a, b);
    }

    public static long saturatingSub(long a, long b) {
        long d = a - b;
        return d > 0L ? d : 0L;
    }

    public static boolean isNonPositive(long value) {
        return value <= 0L;
    }
}
