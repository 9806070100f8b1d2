/*
 * An immutable recipe with an id, a list of resources it consumes and a list it produces. Both
 * lists are normalized in the constructor: amounts are merged per id, entries whose total is not
 * positive are dropped, and the rest are sorted by id. withReturns appends per-input returned
 * resources to the outputs before calling the constructor, so returns merge with declared outputs
 * of the same id. The query methods then scan these deduplicated, sorted lists one entry at a
 * time.
 */
package vallaria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** 配方模式：输入消耗一组资源，输出产出一组资源。 */
public final class CraftPattern {
    private final String id;
    private final List<ResourceAmount> inputs;
    private final List<ResourceAmount> outputs;

    public CraftPattern(String id, List<ResourceAmount> inputs, List<ResourceAmount> outputs) {
        this.id = Objects.requireNonNull(id, "id");
        this.inputs = normalized(inputs, "inputs");
        this.outputs = normalized(outputs, "outputs");
    }

    /**
     * 创建一个配方，并把 returnedByInput 中各输入对应的返还物追加到输出。
     */
    public static CraftPattern withReturns(
            String id,
            List<ResourceAmount> inputs,
            List<ResourceAmount> outputs,
            Map<String, ResourceAmount> returnedByInput) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(inputs, "inputs");
        Objects.requireNonNull(outputs, "outputs");
        Objects.requireNonNull(returnedByInput, "returnedByInput");
        // The outputs are copied so that appending returns never changes the caller's list.
        List<ResourceAmount> declaredOutputs = new ArrayList<>(outputs);
        // 同一输入列出多次时，其返还物只追加一次。
        Set<String> returnedIds = new HashSet<>();
        for (ResourceAmount input : inputs) {
            ResourceAmount returned = returnedByInput.get(input.id());
            // Returns are looked up by input id, and the set blocks duplicates. For example,
            // inputs [bucket×1, bucket×2] with the map entry bucket→empty×1 append empty×1 only
            // once.
            if (returned != null && returnedIds.add(input.id())) {
                declaredOutputs.add(returned);
            }
        }
        return new CraftPattern(id, inputs, declaredOutputs);
    }

    private static List<ResourceAmount> normalized(List<ResourceAmount> values, String name) {
        Objects.requireNonNull(values, name);
        Map<String, Long> totals = new LinkedHashMap<>();
        for (ResourceAmount value : values) {
            // Zero amounts are skipped so they never create a key. Negative amounts still merge,
            // so a total can cancel to zero.
            if (value.amount() == 0L) {
                continue;
            }
            // addExact throws ArithmeticException on long overflow instead of wrapping.
            totals.merge(value.id(), value.amount(), Math::addExact);
        }
        List<ResourceAmount> ordered = new ArrayList<>();
        for (Map.Entry<String, Long> entry : totals.entrySet()) {
            // Example: [a:3, a:-3, b:2] gives totals a=0 and b=2, so only b:2 is kept.
            if (entry.getValue() > 0L) {
                ordered.add(new ResourceAmount(entry.getKey(), entry.getValue()));
            }
        }
        // Sorting by id makes the stored lists independent of declaration order.
        Collections.sort(ordered, (left, right) -> left.id().compareTo(right.id()));
        // The list is unmodifiable, so the getters can hand it out directly.
        return List.copyOf(ordered);
    }

    public String getId() {
        return id;
    }

    public List<ResourceAmount> getInputs() {
        return inputs;
    }

    public List<ResourceAmount> getOutputs() {
        return outputs;
    }

    /**
     * After normalization each id appears at most once, so the first match is the full amount. An
     * absent id gives 0.
     */
    public long inputAmount(String itemId) {
        for (ResourceAmount input : inputs) {
            if (input.id().equals(itemId)) return input.amount();
        }
        return 0L;
    }

    public long outputAmount(String itemId) {
        for (ResourceAmount output : outputs) {
            if (output.id().equals(itemId)) return output.amount();
        }
        return 0L;
    }

    public boolean consumesAny(Set<String> itemIds) {
        for (ResourceAmount input : inputs) {
            if (itemIds.contains(input.id())) return true;
        }
        return false;
    }

    public boolean producesAny(Set<String> itemIds) {
        for (ResourceAmount output : outputs) {
            if (itemIds.contains(output.id())) return true;
        }
        return false;
    }

    /**
     * An id found in both lists appears once, at its input position. Input ids come first, then
     * output-only ids, each group in id order.
     */
    public List<String> listItemIds() {
        Map<String, Boolean> ids = new LinkedHashMap<>();
        for (ResourceAmount input : inputs) ids.put(input.id(), Boolean.TRUE);
        for (ResourceAmount output : outputs) ids.put(output.id(), Boolean.TRUE);
        return new ArrayList<>(ids.keySet());
    }

    @Override
    public String toString() {
        return id + ": " + inputs + " -> " + outputs;
    }
}
