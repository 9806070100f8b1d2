/*
 * Holds amounts to lay onto an existing reaction, which it matches by id or name. apply merges the
 * template into a base reaction through Reaction.withReturned. signature renders a reaction's
 * canonical amounts as a string that can be compared.
 */
package app.flux;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ReactionTemplate {

    private final String id;
    private final String name;
    private final List<Amount> inputs;
    private final List<Amount> outputs;
    private final Map<String, Amount> returnedByInput;

    /**
     * A null list or map becomes empty, and the others are copied so later changes by the caller
     * do not reach the template. id and name may stay null.
     */
    public ReactionTemplate(String id, String name, List<Amount> inputs,
                            List<Amount> outputs,
                            Map<String, Amount> returnedByInput) {
        this.id = id;
        this.name = name;
        this.inputs = inputs == null ? List.of() : List.copyOf(inputs);
        this.outputs = outputs == null ? List.of() : List.copyOf(outputs);
        this.returnedByInput = returnedByInput == null
                ? Map.of()
                : Collections.unmodifiableMap(new LinkedHashMap<>(returnedByInput));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Amount> getInputs() {
        return inputs;
    }

    public List<Amount> getOutputs() {
        return outputs;
    }

    public Map<String, Amount> getReturnedByInput() {
        return returnedByInput;
    }

    /**
     * An id match is checked first; a null id or name never matches.
     */
    public boolean matches(String reactionId, String reactionName) {
        if (id != null && id.equals(reactionId)) {
            return true;
        }
        return name != null && name.equals(reactionName);
    }

    /**
     * Each template input species gets a returned entry equal to the base's input amount, falling
     * back to the template amount when the base does not consume it; these override
     * returnedByInput. withReturned then adds only entries for species the base consumes, so with
     * base input A:4 and template input A:1 the result gains output A:4.
     */
    public Reaction apply(Reaction base) {
        Objects.requireNonNull(base, "base");
        Map<String, Amount> returned = new LinkedHashMap<>(returnedByInput);
        for (Amount in : inputs) {
            long value = base.getInput(in.getSpecies());
            if (value <= 0L)
                value = in.getAmount();
            returned.put(in.getSpecies(), new Amount(in.getSpecies(), value));
        }
        List<Amount> allOutputs = new ArrayList<>(base.getOutputs());
        allOutputs.addAll(outputs);
        return Reaction.withReturned(base.getId(), base.getInputs(), allOutputs, returned);
    }

    /**
     * The id is left out. Because the lists are merged and sorted, reactions with the same amounts
     * give the same string.
     */
    public static String signature(Reaction r) {
        StringBuilder sb = new StringBuilder();
        for (Amount a : r.getInputs())
            sb.append('I').append(a.getSpecies()).append(':').append(a.getAmount()).append(';');
        for (Amount a : r.getOutputs())
            sb.append('O').append(a.getSpecies()).append(':').append(a.getAmount()).append(';');
        return sb.toString();
    }

}
