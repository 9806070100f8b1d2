/*
 * Returns the smaller of two limits only when both flags are set, with positivity handled by
 * LongMath.minPositive.
 */
package vallaria;

/** 两个条件都成立且两数均为正时取较小值，否则为 0。 */
public final class GuardedMath {
    private GuardedMath() {
    }

    public static long minIfBoth(boolean leftApplies, boolean rightApplies, long leftMax, long rightMax) {
        if (!leftApplies || !rightApplies) return 0L;
        return LongMath.minPositive(leftMax, rightMax);
    }
}
