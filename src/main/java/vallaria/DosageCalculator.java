package vallaria;

/** 循环样板的投料份数计算。 */
public final class DosageCalculator {

    private DosageCalculator() { }

    /**
     * 各项需求份数与每份产量之积的最大值；参数无效或溢出时返回 0。
     * @param p 每份产量
     * @param outerNeeds 各项需求份数（非正值忽略）
     * @return 最大乘积
     */
    public static long singleDose(long p, long[] outerNeeds) {
        if (p <= 0 || outerNeeds == null || outerNeeds.length == 0) {
            return 0;
        }
        long max = 0;
        for (long d : outerNeeds) {
            if (d <= 0) {
                continue;
            }
            long produce;
            try {
                produce = Math.multiplyExact(d, p); // d 份 × p 单位
            } catch (ArithmeticException e) {
                return 0; // 溢出时视为无效
            }
            if (produce > max) {
                max = produce;
            }
        }
        return max;
    }

    /**
     * 求取循环样板投料。
     * @param p       每份产量
     * @param outerNeeds 各项需求份数
     * @param totalIn 下游原料总需求
     * @return 本样板投料份数；{@code max(1, totalIn / singleDose)}（向下取整）
     */
    public static long of(long p, long[] outerNeeds, long totalIn) {
        if (totalIn <= 0) {
            return 1; // 至少投入 1 份
        }
        long unit = singleDose(p, outerNeeds);
        if (unit <= 0 || totalIn <= unit) {
            return 1; // 一份足够
        }
        return totalIn / unit;
    }
}
