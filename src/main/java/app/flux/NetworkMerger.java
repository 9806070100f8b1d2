/*
 * Rewrites each reaction of a network by folding one ledger's balances from LedgerRegistry into
 * its outputs; reactions without a non-empty ledger stay as they were. A new Network is built only
 * when some balance changed an output total. Otherwise the given instance is returned unchanged,
 * as it is for null input or a network with no reactions.
 */
package app.flux;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NetworkMerger {

    private NetworkMerger() {
    }

    // Adds the balances of the first non-empty ledger found for a reaction's outputs to those outputs.
    public static Network merge(Network network) {
        if (network == null || network.getReactions().isEmpty()) {
            return network;
        }

        int count = network.getReactions().size();
        List<Reaction> merged = new ArrayList<>(count);
        boolean changed = false;
        for (Reaction reaction : network.getReactions()) {
            Ledger selected = null;
            // Only the first output with a non-empty ledger counts; ledgers of later outputs are
            // ignored.
            for (Amount output : reaction.getOutputs()) {
                Ledger candidate = LedgerRegistry.find(output.getSpecies());
                if (candidate != null && !candidate.getBalances().isEmpty()) {
                    selected = candidate;
                    break;
                }
            }

            if (selected == null) {
                merged.add(reaction);
                continue;
            }

            // Summing first collapses repeated output species, so each balance lands on a single
            // total per species.
            Map<String, Long> totals = new LinkedHashMap<>();
            for (Amount output : reaction.getOutputs()) {
                totals.merge(output.getSpecies(), output.getAmount(), Long::sum);
            }
            for (Map.Entry<String, Long> entry : selected.getBalances().entrySet()) {
                long prev = totals.getOrDefault(entry.getKey(), 0L);
                totals.merge(entry.getKey(), entry.getValue(), Long::sum);
                // A zero balance leaves the total equal to prev, so it does not count as a change.
                if (totals.get(entry.getKey()) != prev) {
                    changed = true;
                }
            }

            merged.add(new Reaction(reaction.getId(), reaction.getInputs(), toAmounts(totals)));
        }

        if (!changed) {
            return network;
        }
        return new Network(merged);
    }

    private static List<Amount> toAmounts(Map<String, Long> balances) {
        List<Amount> amounts = new ArrayList<>(balances.size());
        for (Map.Entry<String, Long> e : balances.entrySet()) {
            amounts.add(new Amount(e.getKey(), e.getValue()));
        }
        return amounts;
    }
}
