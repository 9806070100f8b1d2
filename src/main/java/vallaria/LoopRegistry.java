/*
 * Keeps two concurrent maps of loop definitions, one keyed by product key and one by definition
 * id, and register and unregister update both so that a definition sits in both or in neither.
 * Lookups are plain map reads; isInAnyCategory scans every definition's categories, and getAll
 * exposes a live view of the id map rather than a copy.
 */
package vallaria;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link LoopDefinition} 的进程级注册表：按产品键与按定义 ID 各一张表。
 *
 * <p>同一产品键后注册者覆盖前者。
 */
public final class LoopRegistry {

    /** 产品键 → 定义。 */
    private static final ConcurrentHashMap<String, LoopDefinition> byProduct = new ConcurrentHashMap<>();

    /** 定义 ID → 定义。 */
    private static final ConcurrentHashMap<String, LoopDefinition> byId = new ConcurrentHashMap<>();

    private LoopRegistry() {
    }

    /** 登记一条定义；为 null 或产品键为空时忽略。同一产品键后者覆盖前者。 */
    public static void register(LoopDefinition def) {
        if (def == null || def.getProductKey() == null || def.getProductKey().isEmpty()) {
            return;
        }
        // 替换掉的旧定义从另一张表中一并移除，以免残留。
        LoopDefinition oldById = byId.put(def.getId(), def);
        // Example: A (id x, product p) is registered, then B (id x, product q); this step drops
        // A's stale entry under p from the product map.
        if (oldById != null) {
            byProduct.remove(oldById.getProductKey(), oldById);
        }
        LoopDefinition oldByProduct = byProduct.put(def.getProductKey(), def);
        // If C (id y, product q) already held q, its id entry y is removed here. The two-argument
        // remove deletes only while the entry still maps to the replaced definition, so a newer
        // entry is left alone.
        if (oldByProduct != null) {
            byId.remove(oldByProduct.getId(), oldByProduct);
        }
    }

    /** 按定义 ID 移除。 */
    public static void unregister(String id) {
        LoopDefinition def = byId.remove(id);
        if (def != null) {
            byProduct.remove(def.getProductKey(), def);
        }
    }

    /**
     * 按产品键查表。
     */
    public static LoopDefinition getByProduct(String productKey) {
        return productKey == null ? null : byProduct.get(productKey);
    }

    /**
     * 按定义 ID 查表。
     */
    public static LoopDefinition getById(String id) {
        return id == null ? null : byId.get(id);
    }

    /** 给定键是否属于任一已注册定义的类别（{@link LoopDefinition#hasCategory}）。 */
    public static boolean isInAnyCategory(String loopKind) {
        if (loopKind == null) return false;
        for (LoopDefinition def : byProduct.values()) {
            if (def.hasCategory(loopKind)) return true;
        }
        return false;
    }

    /** 全部定义（ID 表的视图）。 */
    public static Collection<LoopDefinition> getAll() {
        return byId.values();
    }

    /** 清空两张表。 */
    public static void clear() {
        byId.clear();
        byProduct.clear();
    }

    /** 产品键对应定义的类别映射；无则为空表。 */
    public static Map<String, Long> getCategoriesOf(String productKey) {
        LoopDefinition def = getByProduct(productKey);
        return def == null ? Map.of() : def.getCategories();
    }
}
