package vallaria;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.Locale;

/**
 * vallaria — 统一数量显示。
 *
 * 物品显示为 {@code ×N}；其它类型的键（如流体，按毫桶计）显示为桶数 {@code NB}。
 * 本类只改 *显示*，绝不动底层数字。
 */
public final class AmountFormat {

    private AmountFormat() {
    }

    /** 一桶 = 1000 单位（毫桶）。 */
    public static final long UNITS_PER_BUCKET = 1000L;

    /**
     * 该键是否按桶显示：除物品类型（{@link AEKeyType#items()}）外的键类型都按毫桶计量。
     */
    public static boolean usesBucketUnits(AEKey key) {
        if (key == null) {
            return false;
        }
        AEKeyType type = key.getType();
        return type != null && !type.equals(AEKeyType.items());
    }

    /**
     * 按正确单位格式化数量。物品 → {@code ×N}；毫桶计量 → {@code NB}（1000 mB = 1 B）。
     * 非整桶时最多保留三位小数并去掉末尾的零（如 0.5B）。
     */
    public static String format(AEKey key, long amount) {
        return format(usesBucketUnits(key), amount);
    }

    /** {@link #format(AEKey, long)} 的 {@link GenericStack} 重载。 */
    public static String format(GenericStack stack, long amount) {
        return format(stack != null && usesBucketUnits(stack.what()), amount);
    }

    /** 显式指定单位的重载（{@code bucket=true} 走 B）；其余同上。 */
    public static String format(boolean bucket, long amount) {
        if (!bucket) {
            return "×" + amount;
        }
        if (amount % UNITS_PER_BUCKET == 0) {
            return "" + (amount / UNITS_PER_BUCKET) + "B";
        }
        String s = String.format(Locale.ROOT, "%.3f", amount / (double) UNITS_PER_BUCKET);
        if (s.indexOf('.') >= 0) {
            s = s.replaceAll("0+$", "");
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s + "B";
    }
}
