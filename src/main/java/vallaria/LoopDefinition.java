/*
 * Immutable value holding a loop's id and product key, both required non-null, plus two
 * key-to-amount maps filtered at construction to positive entries. Filtering happens once in
 * copyPositive, so the getters hand out the stored read-only maps and hasCategory only sees
 * categories that had a positive amount.
 */
package vallaria;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 循环定义：ID、产品键，以及两组「键 → 正数量」映射。
 */
public final class LoopDefinition {

    private final String id;
    /** 循环产品的键。 */
    private final String productKey;
    private final Map<String, Long> categories;
    private final Map<String, Long> byAmounts;

    public LoopDefinition(String id, String productKey,
                          Map<String, Long> categories,
                          Map<String, Long> byAmounts) {
        this.id = Objects.requireNonNull(id, "id");
        this.productKey = Objects.requireNonNull(productKey, "productKey");
        this.categories = copyPositive(categories);
        this.byAmounts = copyPositive(byAmounts);
    }

    /** 复制为不可变映射，只保留键值非空且值为正的条目。 */
    private static Map<String, Long> copyPositive(Map<String, Long> src) {
        // Null and empty input share the immutable empty map.
        if (src == null || src.isEmpty()) {
            return Map.of();
        }
        // LinkedHashMap keeps the source's iteration order. Example: {a=3, b=0, c=-1} becomes
        // {a=3}.
        Map<String, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, Long> e : src.entrySet()) {
            if (e.getKey() != null && e.getValue() != null && e.getValue() > 0) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return Collections.unmodifiableMap(out);
    }

    public String getId() {
        return id;
    }

    public String getProductKey() {
        return productKey;
    }

    /** 类别 → 数量（仅保留正值）。 */
    public Map<String, Long> getCategories() {
        return categories;
    }

    /** 键 → 数量（仅保留正值）。 */
    public Map<String, Long> getByAmounts() {
        return byAmounts;
    }

    /**
     * 是否包含给定类别。
     */
    public boolean hasCategory(String category) {
        // A category given with a zero or negative amount was dropped in the constructor, so it
        // reports false here.
        return categories.containsKey(category);
    }

    @Override
    public String toString() {
        return "LoopDefinition{id=" + id + ", product=" + productKey
                + ", cat=" + categories + ", by=" + byAmounts + "}";
    }
}
