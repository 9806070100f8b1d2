/*
 * Turns a list of decoded pattern steps into a SolveResult that holds a status, a detail text and,
 * when READY, one net pattern plus the seeds it needs. solve rejects an empty list, wraps the work
 * in PlanningWatchdog tracking and reports arithmetic overflow as NOT_PRODUCTIVE. solveCycle maps
 * every key to a string id, prunes the steps to their loop core, has IntegerSolver count its
 * loops, asks BalanceSolver for rates over all steps, then sums the net flow and seeds with
 * overflow-checked arithmetic. The resulting SolveResult holds unmodifiable copies of its steps
 * and seeds.
 */
package vallaria;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Solves a set of pattern steps as one closed crafting cycle. The steps are pruned to their loop core (steps that both
 * take and give a material some other kept step gives or takes); IntegerSolver counts the independent loops of that
 * core, BalanceSolver gives the integer rates of the single loop, and the net flow at those rates becomes one net
 * pattern. The seeds are what must circulate for one run of the loop, plus the catalysts of the steps.
 */
public final class CraftingStatuses {

    private CraftingStatuses() {
    }

    /**
     * solve only produces EMPTY, NO_CYCLE, MULTIPLE_CYCLES, NOT_PRODUCTIVE and READY; SOLVING and
     * FORMING are not set anywhere here.
     */
    public enum SolveStatus {
        EMPTY,
        SOLVING,
        FORMING,
        NO_CYCLE,
        MULTIPLE_CYCLES,
        NOT_PRODUCTIVE,
        READY
    }

    /** One decoded pattern; the catalysts are inputs it needs but does not consume. */
    public record PatternStep(List<GenericStack> inputs, List<GenericStack> outputs, Set<GenericStack> catalysts) {
    }

    public static final class SolveResult {
        public final SolveStatus status;
        public final String detail;
        public final List<RecursivePatternDetails> steps;
        public final Map<String, GenericStack> requiredSeeds;

        /**
         * Steps and seeds are copied into unmodifiable collections; the seed map keeps insertion
         * order.
         */
        SolveResult(SolveStatus status, String detail, List<RecursivePatternDetails> steps, Map<String, GenericStack> requiredSeeds) {
            this.status = status;
            this.detail = detail;
            this.steps = List.copyOf(steps);
            this.requiredSeeds = Collections.unmodifiableMap(new LinkedHashMap<>(requiredSeeds));
        }

        public static SolveResult empty(SolveStatus status, String detail) {
            return new SolveResult(status, detail, List.of(), Map.of());
        }
    }

    public static SolveResult solve(List<PatternStep> steps) {
        if (steps.isEmpty()) {
            // An empty step list returns at once, before watchdog tracking starts.
            return SolveResult.empty(SolveStatus.EMPTY, "\u65e0\u6837\u677f");
        }
        // endTracking sits in finally, so tracking ends on every exit, thrown or returned.
        PlanningWatchdog.beginTracking("solve cycle of " + steps.size() + " patterns");
        try {
            return solveCycle(steps);
        } catch (ArithmeticException overflow) {
            return SolveResult.empty(SolveStatus.NOT_PRODUCTIVE, "overflow: " + overflow.getMessage());
        } finally {
            PlanningWatchdog.endTracking();
        }
    }

    private static SolveResult solveCycle(List<PatternStep> steps) {
        // Records the first AEKey seen for each id so that net and seed ids can be turned back
        // into stacks.
        Map<String, AEKey> keys = new LinkedHashMap<>();
        List<CraftPattern> patterns = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            // Patterns are named in step order, so rate[i] below lines up with step i.
            patterns.add(new CraftPattern("step" + i, amounts(steps.get(i).inputs(), keys), amounts(steps.get(i).outputs(), keys)));
        }
        List<CraftPattern> core = patterns;
        // Each round keeps only patterns that both take and give a circulating id; for example,
        // with A cobble+water→gravel, B gravel→cobble+flint and C flint→arrow, round one drops C,
        // and round two keeps A and B unchanged and stops. Each round either shrinks the list or
        // ends the loop.
        while (true) {
            Set<String> circulating = circulating(core);
            List<CraftPattern> kept = core.stream().filter(p -> p.consumesAny(circulating) && p.producesAny(circulating)).toList();
            if (kept.size() == core.size()) {
                break;
            }
            core = kept;
        }
        if (core.isEmpty()) {
            return SolveResult.empty(SolveStatus.NO_CYCLE, "no material of one pattern is made by another");
        }
        List<String> loopIds = new ArrayList<>(circulating(core));
        // Rows are circulating ids and columns are core patterns, and each cell is output minus
        // input per craft; for A and B, the cobble row is -1, +1 and the gravel row is +1, -1.
        Rational[][] flow = new Rational[loopIds.size()][core.size()];
        for (int r = 0; r < loopIds.size(); r++) {
            for (int c = 0; c < core.size(); c++) {
                flow[r][c] = Rational.of(core.get(c).outputAmount(loopIds.get(r)) - core.get(c).inputAmount(loopIds.get(r)));
            }
        }
        List<long[]> loops = IntegerSolver.enumerateSolutions(flow, IntegerSolver.MAX_SOLUTIONS);
        // A null result is reported as too many loops; zero loops is not rejected here and goes on
        // to BalanceSolver.
        if (loops == null || loops.size() > 1) {
            return SolveResult.empty(SolveStatus.MULTIPLE_CYCLES, loops == null ? "too many loops" : loops.size() + " loops");
        }
        // Rates are solved over every pattern, not only the pruned core.
        Set<String> circulating = circulating(patterns);
        List<long[]> rates = BalanceSolver.solve(patterns, circulating);
        if (rates == null || rates.isEmpty()) {
            // A null result means LOSSY, and an empty list means SELF_DESTRUCTIVE.
            return SolveResult.empty(SolveStatus.NOT_PRODUCTIVE, (rates == null ? FlowKind.LOSSY : FlowKind.SELF_DESTRUCTIVE).name());
        }
        long[] rate = rates.get(0);
        Map<String, Long> net = new LinkedHashMap<>();
        Map<String, Long> seeds = new LinkedHashMap<>();
        for (int i = 0; i < patterns.size(); i++) {
            CraftPattern p = patterns.get(i);
            for (String id : p.listItemIds()) {
                // Net flow is rate times (out - in) summed per id; for A and B at 1:1, water is
                // -1, flint +1, and cobble and gravel are 0.
                net.merge(id, Math.multiplyExact(rate[i], p.outputAmount(id) - p.inputAmount(id)), Math::addExact);
                // A seed is the circulating input one run consumes, so here that is one
                // cobblestone and one gravel.
                if (circulating.contains(id) && p.inputAmount(id) > 0) {
                    seeds.merge(id, Math.multiplyExact(rate[i], p.inputAmount(id)), Math::addExact);
                }
            }
        }
        List<GenericStack> netIn = new ArrayList<>();
        List<GenericStack> netOut = new ArrayList<>();
        net.forEach((id, amount) -> {
            // Ids with zero net are dropped; a negative net becomes an input and a positive net an
            // output, each with its absolute amount.
            if (amount != 0) {
                (amount < 0 ? netIn : netOut).add(new GenericStack(keys.get(id), Math.abs(amount)));
            }
        });
        // Any output makes the flow productive; with no outputs the flow is ZERO_NET or
        // PURE_CONSUMPTION, and either case ends as NOT_PRODUCTIVE.
        FlowKind kind = !netOut.isEmpty() ? FlowKind.PRODUCTIVE : netIn.isEmpty() ? FlowKind.ZERO_NET : FlowKind.PURE_CONSUMPTION;
        if (kind != FlowKind.PRODUCTIVE) {
            return SolveResult.empty(SolveStatus.NOT_PRODUCTIVE, kind.name());
        }
        Map<String, Long> catalysts = new LinkedHashMap<>();
        for (PatternStep step : steps) {
            for (GenericStack catalyst : step.catalysts()) {
                // A catalyst shared by several steps is counted once at its largest amount;
                // amountId also registers its key.
                catalysts.merge(amountId(catalyst, keys), catalyst.amount(), Math::max);
            }
        }
        Map<String, GenericStack> required = new LinkedHashMap<>();
        // Every id here came through amountId, so keys.get finds a key for each one.
        TotalsMerger.sumAll(seeds, catalysts).forEach((id, amount) -> required.put(id, new GenericStack(keys.get(id), amount)));
        return new SolveResult(SolveStatus.READY, kind.name(),
                List.of(RecursivePatternDetails.of(NetPatternFactory.netOf(netIn, netOut))), required);
    }

    private static String amountId(GenericStack stack, Map<String, AEKey> keys) {
        String id = KeyIds.id(stack.what());
        keys.putIfAbsent(id, stack.what());
        return id;
    }

    private static List<ResourceAmount> amounts(List<GenericStack> stacks, Map<String, AEKey> keys) {
        List<ResourceAmount> out = new ArrayList<>(stacks.size());
        for (GenericStack stack : stacks) {
            out.add(new ResourceAmount(amountId(stack, keys), stack.amount()));
        }
        return out;
    }

    /** Ids that some pattern makes and some pattern takes. */
    private static Set<String> circulating(List<CraftPattern> patterns) {
        // The intersection of made and taken, kept in the order outputs were first seen.
        Set<String> made = new LinkedHashSet<>();
        Set<String> taken = new LinkedHashSet<>();
        for (CraftPattern p : patterns) {
            p.getOutputs().forEach(a -> made.add(a.id()));
            p.getInputs().forEach(a -> taken.add(a.id()));
        }
        made.retainAll(taken);
        return made;
    }
}
