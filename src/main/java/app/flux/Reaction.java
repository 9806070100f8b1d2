/*
 * Immutable reaction with an id and canonical input and output lists, in which each species
 * appears once with a positive amount, sorted by name. Lookups by species scan these lists and
 * report zero for a species that is not present. withReturned builds a reaction whose outputs also
 * carry amounts handed back for the species it consumes.
 */
package app.flux;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class Reaction {

    private final String id;
    private final List<Amount> inputs;
    private final List<Amount> outputs;

    public Reaction(String id, List<Amount> inputs, List<Amount> outputs) {
        this.id = Objects.requireNonNull(id, "id");
        this.inputs = normalize(inputs, "inputs");
        this.outputs = normalize(outputs, "outputs");
    }

    /**
     * Outputs are the base list plus, for each distinct input species with an entry in
     * returnedByInput, that entry. The constructor then merges them, so a returned amount adds to
     * any output of the same species.
     */
    public static Reaction withReturned(String id, List<Amount> inputs,
                                        List<Amount> baseOutputs,
                                        Map<String, Amount> returnedByInput) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(inputs, "inputs");
        Objects.requireNonNull(baseOutputs, "outputs");
        Objects.requireNonNull(returnedByInput, "returnedByInput");

        List<Amount> allOutputs = new ArrayList<>(baseOutputs);
        // A species listed twice in inputs still returns its entry once.
        Set<String> returnedSpecies = new HashSet<>();
        for (Amount in : inputs) {
            Amount ret = returnedByInput.get(in.getSpecies());
            if (ret != null && returnedSpecies.add(in.getSpecies())) {
                allOutputs.add(ret);
            }
        }
        return new Reaction(id, inputs, allOutputs);
    }

    /**
     * Entries of one species are summed with addExact, which throws ArithmeticException on
     * overflow. Zero entries are skipped, and any species whose sum is zero or less is dropped;
     * for example, [B:2, A:3, B:-2] becomes [A:3].
     */
    private static List<Amount> normalize(List<Amount> list, String name) {
        Objects.requireNonNull(list, name);
        Map<String, Long> merged = new LinkedHashMap<>();
        for (Amount a : list) {
            if (a.getAmount() == 0L) continue;
            merged.merge(a.getSpecies(), a.getAmount(), Math::addExact);
        }
        List<Amount> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : merged.entrySet()) {
            if (e.getValue() > 0) {
                out.add(new Amount(e.getKey(), e.getValue()));
            }
        }
        // Sorting gives lists with the same contents the same order, which keeps
        // ReactionTemplate.signature independent of the order entries were given in.
        Collections.sort(out, (x, y) -> x.getSpecies().compareTo(y.getSpecies()));
        return List.copyOf(out);
    }

    public String getId() {
        return id;
    }

    public List<Amount> getInputs() {
        return inputs;
    }

    public List<Amount> getOutputs() {
        return outputs;
    }

    /**
     * Species are unique after normalizing, so the first match is the whole amount.
     */
    public long getInput(String species) {
        for (Amount a : inputs) {
            if (a.getSpecies().equals(species)) return a.getAmount();
        }
        return 0L;
    }

    public long getOutput(String species) {
        for (Amount a : outputs) {
            if (a.getSpecies().equals(species)) return a.getAmount();
        }
        return 0L;
    }

    public boolean consumes(Set<String> species) {
        for (Amount a : inputs) {
            if (species.contains(a.getSpecies())) return true;
        }
        return false;
    }

    public boolean produces(Set<String> species) {
        for (Amount a : outputs) {
            if (species.contains(a.getSpecies())) return true;
        }
        return false;
    }

    /**
     * Distinct species in order of first appearance, inputs before outputs.
     */
    public List<String> getSpecies() {
        Map<String, Boolean> seen = new LinkedHashMap<>();
        for (Amount a : inputs) seen.put(a.getSpecies(), Boolean.TRUE);
        for (Amount a : outputs) seen.put(a.getSpecies(), Boolean.TRUE);
        return new ArrayList<>(seen.keySet());
    }

    @Override
    public String toString() {
        return id + ": " + inputs + " -> " + outputs;
    }
}
