/*
 * A rewrite rule that matches a craft pattern by name or by input signature. When applied, it
 * appends extra outputs and attaches return amounts built from defaults and the pattern's own
 * consumption. The constructor stores immutable copies, with null collections turned into empty
 * ones.
 */
package vallaria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Transform {
    private final String name;
    private final String key;
    private final List<ResourceAmount> inputs;
    private final List<ResourceAmount> outputs;
    private final Map<String, ResourceAmount> defaults;

    public Transform(String name, String key,
                     List<ResourceAmount> inputs,
                     List<ResourceAmount> outputs,
                     Map<String, ResourceAmount> defaults) {
        this.name = name;
        this.key = key;
        // List.copyOf throws on null elements.
        this.inputs = inputs == null ? List.of() : List.copyOf(inputs);
        this.outputs = outputs == null ? List.of() : List.copyOf(outputs);
        this.defaults = defaults == null
                ? Map.of()
                : Collections.unmodifiableMap(new LinkedHashMap<>(defaults));
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public List<ResourceAmount> getInputs() {
        return inputs;
    }

    public List<ResourceAmount> getOutputs() {
        return outputs;
    }

    public Map<String, ResourceAmount> getDefaults() {
        return defaults;
    }

    /**
     * The name is compared against the id first; a null name or key never matches.
     */
    public boolean matches(String id, String inputSignature) {
        if (name != null && name.equals(id)) {
            return true;
        }
        return key != null && key.equals(inputSignature);
    }

    public CraftPattern applyTo(CraftPattern base) {
        Objects.requireNonNull(base, "base");
        // Defaults come first, and each input rule then overwrites the entry for its resource.
        Map<String, ResourceAmount> rets = new LinkedHashMap<>(defaults);
        // Prefer the amount the base pattern actually consumes; fall back to the rule's amount.
        for (ResourceAmount rule : inputs) {
            long actual = base.inputAmount(rule.getName());
            // If the base consumes 5 X, the return is 5; if it consumes none, the rule's amount is
            // used.
            long value = actual > 0 ? actual : rule.getAmount();
            rets.put(rule.getName(), new ResourceAmount(rule.getName(), value));
        }
        // Base outputs come first and transform outputs are appended without merging same-named
        // entries.
        List<ResourceAmount> composite = new ArrayList<>(base.getOutputs());
        composite.addAll(outputs);
        return CraftPattern.withReturns(base.getId(), base.getInputs(), composite, rets);
    }

    /**
     * Inputs A:2 with output B:1 give "IA:2;OB:1;"; the same resources listed in another order
     * give a different string.
     */
    public static String signature(CraftPattern p) {
        StringBuilder sb = new StringBuilder();
        for (ResourceAmount a : p.getInputs()) {
            sb.append('I').append(a.getName()).append(':').append(a.getAmount()).append(';');
        }
        for (ResourceAmount a : p.getOutputs()) {
            sb.append('O').append(a.getName()).append(':').append(a.getAmount()).append(';');
        }
        return sb.toString();
    }
}
