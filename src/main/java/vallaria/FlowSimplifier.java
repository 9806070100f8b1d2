/*
 * Adds registered loop by-products to the outputs of steps in a network. For each step, the first
 * output that names a loop with non-empty by-product amounts selects that loop. The step is then
 * rebuilt with its outputs merged by name and the by-products added. Other steps pass through
 * untouched. A new Network is built only if some output total actually moved.
 */
package vallaria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FlowSimplifier {
    private FlowSimplifier() {
    }

    /**
     * Folds the by-products of a registered loop into the outputs of every step that
     * produces one of its products. Returns the original network if nothing changed.
     */
    public static Network simplify(Network net) {
        if (net == null || net.getSteps().isEmpty()) {
            return net;
        }
        List<CraftPattern> out = new ArrayList<>(net.getSteps().size());
        boolean changed = false;
        for (CraftPattern step : net.getSteps()) {
            LoopDefinition ld = null;
            for (ResourceAmount r : step.getOutputs()) {
                // Only the first qualifying output picks the loop; later products on the same step
                // are ignored.
                LoopDefinition cand = LoopRegistry.getByProduct(r.getName());
                if (cand != null && !cand.getByAmounts().isEmpty()) {
                    ld = cand;
                    break;
                }
            }
            if (ld == null) {
                out.add(step);
                continue;
            }
            // Duplicate output names collapse into one entry kept in first-seen order, so outputs
            // A:2, B:1 with by-product B:3 become A:2, B:4.
            Map<String, Long> totals = new LinkedHashMap<>();
            for (ResourceAmount r : step.getOutputs()) {
                totals.merge(r.getName(), r.getAmount(), Long::sum);
            }
            for (Map.Entry<String, Long> e : ld.getByAmounts().entrySet()) {
                long before = totals.getOrDefault(e.getKey(), 0L);
                totals.merge(e.getKey(), e.getValue(), Long::sum);
                // A zero by-product leaves the total equal, so on its own it does not mark the
                // network changed.
                if (totals.get(e.getKey()) != before) {
                    changed = true;
                }
            }
            out.add(new CraftPattern(step.getId(), step.getInputs(), toAmounts(totals)));
        }
        // An unchanged network comes back as the same instance.
        return changed ? new Network(out) : net;
    }

    private static List<ResourceAmount> toAmounts(Map<String, Long> totals) {
        List<ResourceAmount> list = new ArrayList<>(totals.size());
        for (Map.Entry<String, Long> e : totals.entrySet()) {
            list.add(new ResourceAmount(e.getKey(), e.getValue()));
        }
        return list;
    }
}
