/*
 * Holds a shared set of enabled pattern ids and an ordered list of transforms, both in concurrent
 * collections so they can be edited while apply runs. apply builds a new network by handing each
 * pattern to the first transform whose matches accepts its id and signature, and keeps the pattern
 * when none match or the chosen transform returns null. The id set is not consulted by apply; it
 * is only read through containsId and isEnabled.
 */
package vallaria;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单例式样板转换器。
 * <p>维护一组启用的样板 ID 与一组转换函数；{@link #apply} 对网络中的每个样板
 * 使用第一个匹配的转换函数。
 */
public final class PatternTransformer {

    private static final PatternTransformer INSTANCE = new PatternTransformer();

    /** 启用的样板 ID 集合。 */
    private final Set<String> enabledIds = ConcurrentHashMap.newKeySet();

    /** 转换函数列表。 */
    private final List<Transform> transformers = new CopyOnWriteArrayList<>();

    public static PatternTransformer getInstance() {
        return INSTANCE;
    }

    // ==================== ID 表 ====================

    /** 添加启用的样板 ID（忽略空白）。*/
    public void addId(String id) {
        if (id != null && !id.isBlank()) {
            enabledIds.add(id);
        }
    }

    public void removeId(String id) {
        if (id != null) {
            enabledIds.remove(id);
        }
    }

    /** 样板 ID 是否已启用。 */
    public boolean containsId(String id) {
        return id != null && enabledIds.contains(id);
    }

    public Set<String> getIds() {
        // Returns an immutable snapshot, so later edits do not show in it.
        return Set.copyOf(enabledIds);
    }

    // ==================== 转换函数 ====================

    /** 添加转换函数（忽略 null）。 */
    public void addTransformer(Transform transform) {
        if (transform != null) {
            transformers.add(transform);
        }
    }

    /** 清空转换函数。 */
    public void clearTransformers() {
        transformers.clear();
    }

    /** 清空 ID 表与转换函数。 */
    public void clearAll() {
        enabledIds.clear();
        transformers.clear();
    }

    /** 转换函数的快照。 */
    public List<Transform> getTransformers() {
        return List.copyOf(transformers);
    }

    // ==================== 应用 ====================

    /**
     * 对网络中每个样板应用第一个匹配的转换函数，返回新网络；
     * 网络为 null 或没有转换函数时原样返回。
     */
    public Network apply(Network network) {
        if (network == null || transformers.isEmpty()) {
            return network;
        }
        // The result keeps the input's pattern order and size.
        List<CraftPattern> result = new ArrayList<>(network.getPatterns().size());
        for (CraftPattern pattern : network.getPatterns()) {
            CraftPattern transformed = null;
            // The signature is computed once per pattern and reused for every transform checked.
            String sig = Transform.signature(pattern);
            for (Transform transform : transformers) {
                if (transform.matches(pattern.getId(), sig)) {
                    transformed = transform.applyTo(pattern);
                    // Only the first match applies; later transforms are not tried even if they
                    // would also match.
                    break;
                }
            }
            result.add(transformed != null ? transformed : pattern);
        }
        return new Network(result);
    }

    /**
     * {@code force} 为 true 时直接启用，否则查 ID 表。
     */
    public boolean isEnabled(String id, boolean force) {
        return force || containsId(id);
    }
}
