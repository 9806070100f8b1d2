/*
 * Static long helpers: a minimum that requires both values positive, a subtraction floored at
 * zero, and a non-positive check.
 */
package vallaria;

/** long 运算的饱和/保护小工具。 */
public final class LongMath {
    private LongMath() {
    }

    /** 两数均 > 0 时取 min，否则 0。 */
    public static long minPositive(long a, long b) {
        return a <= 0L || b <= 0L ? 0L : Math.min(a, b);
    }

    /** 饱和减法：结果下限为 0。 */
    public static long saturatingSub(long a, long b) {
        // Example: saturatingSub(3, 5) gives 0 and saturatingSub(5, 3) gives 2.
        return Math.max(0L, a - b);
    }

    /** 是否为“无效/非正余量”。 */
    public static boolean isNonPositive(long value) {
        return value <= 0L;
    }
}
