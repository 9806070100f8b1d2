/*
 * Finds positive integer run counts for a set of reactions that leave every species in the given
 * set with zero net change. With several reactions, they must form one closed chain in which each
 * reaction turns exactly one tracked species into another. Rates are carried around that chain as
 * exact fractions, scaled to coprime longs and then rechecked per species. A null return means the
 * input has a shape this code does not handle or a bound was hit.
 */
package app.flux;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConservationSolver {

    private ConservationSolver() {
    }

    /**
     * Bit-length cap on intermediate fractions and on the common denominator; going past it makes
     * the solver return null instead of letting the numbers grow further.
     */
    public static final int MAX_BITS = 128;

    public static List<long[]> solve(List<Reaction> reactions, Set<String> speciesSet) {
        if (reactions.isEmpty())
            return null;
        if (reactions.size() == 1)
            return solveSingle(reactions.get(0), speciesSet);
        return solveMulti(reactions, speciesSet);
    }

    /**
     * A single reaction passes only if no tracked species is consumed more than produced, and
     * species outside the set are ignored. The answer is either no vector or the count one.
     */
    private static List<long[]> solveSingle(Reaction r, Set<String> speciesSet) {
        for (String species : speciesSet) {
            long diff = r.getOutput(species) - r.getInput(species);
            if (diff < 0L)
                return List.of();
        }
        return List.of(new long[] { 1L });
    }

    private static List<long[]> solveMulti(List<Reaction> reactions, Set<String> speciesSet) {
        int n = reactions.size();

        Amount[] chosenInputs = new Amount[n];
        Amount[] chosenOutputs = new Amount[n];
        String[] outputSpecies = new String[n];
        Map<String, Integer> outputIndex = new HashMap<>();
        Map<String, Integer> inputIndex = new HashMap<>();
        // Each reaction must touch exactly one tracked species on each side, and the put checks
        // below forbid two reactions sharing an output species or an input species.
        for (int t = 0; t < n; t++) {
            Reaction r = reactions.get(t);
            Amount chosenInput = null;
            for (Amount a : r.getInputs()) {
                if (speciesSet.contains(a.getSpecies())) {
                    if (chosenInput != null)
                        return null;
                    chosenInput = a;
                }
            }
            Amount chosenOutput = null;
            for (Amount a : r.getOutputs()) {
                if (speciesSet.contains(a.getSpecies())) {
                    if (chosenOutput != null)
                        return null;
                    chosenOutput = a;
                }
            }
            if (chosenInput == null || chosenOutput == null)
                return null;
            chosenInputs[t] = chosenInput;
            chosenOutputs[t] = chosenOutput;
            outputSpecies[t] = chosenOutput.getSpecies();

            if (outputIndex.put(chosenOutput.getSpecies(), t) != null)
                return null;
            if (inputIndex.put(chosenInput.getSpecies(), t) != null)
                return null;
        }


        // With n reactions and distinct species on each side, equal sizes mean every tracked
        // species is produced once and consumed once, so each step of the walk below has a
        // successor.
        if (outputIndex.size() != speciesSet.size() || inputIndex.size() != speciesSet.size()) {
            return null;
        }

        // Follow the cycle in which each reaction's output feeds the next one's input,
        // deriving relative rates until the walk closes back on the first reaction.
        Fraction[] x = new Fraction[n];
        x[0] = Fraction.ONE;
        int reachable = 0, closures = 0;
        for (int current = 0; reachable < n; ) {

            Integer next = inputIndex.get(outputSpecies[current]);
            if (next == null)
                return null;
            // The next reaction's rate is this one's rate times output over input. For example, if
            // reaction 0 makes 2 A and reaction 1 takes 3 A, then x[1] = 1 * 2/3.
            Fraction factor = scaleBy(x[current], chosenOutputs[current].getAmount(),
                    chosenInputs[next].getAmount());
            if (factor == null)
                return null;
            if (x[next] == null) {
                x[next] = factor;
                current = next;
                reachable++;
            } else {
                // A revisit is allowed only as the last step back to reaction 0, after all the
                // others were reached, and only if the derived rate equals 1. A shorter loop or a
                // mismatched ratio fails.
                if (next != 0 || reachable != n - 1 || !factor.equals(x[next])) {
                    return null;
                }
                closures = 1;
                break;
            }
        }
        if (closures == 0)
            return null;

        // Least common multiple of all denominators. With x = [1, 2/3] it is 3, which gives p =
        // [3, 2]; dividing by their gcd of 1 leaves counts [3, 2].
        BigInteger l = BigInteger.ONE;
        for (Fraction v : x) {
            BigInteger d = v.getDenominator();
            l = l.divide(l.gcd(d)).multiply(d);
            if (l.bitLength() > MAX_BITS)
                return null;
        }
        BigInteger[] p = new BigInteger[n];
        BigInteger g = BigInteger.ZERO;
        for (int t = 0; t < n; t++) {
            p[t] = x[t].getNumerator().multiply(l).divide(x[t].getDenominator());
            if (p[t].signum() <= 0)
                return null;
            g = g.gcd(p[t]);
        }
        long[] counts = new long[n];
        for (int t = 0; t < n; t++) {
            try {
                counts[t] = p[t].divide(g).longValueExact();
            } catch (ArithmeticException e) {
                return null;
            }
        }

        for (String species : speciesSet) {
            BigInteger net = BigInteger.ZERO;
            for (int t = 0; t < n; t++) {
                long diff = reactions.get(t).getOutput(species) - reactions.get(t).getInput(species);
                if (diff != 0L)
                    net = net.add(BigInteger.valueOf(diff).multiply(BigInteger.valueOf(counts[t])));
            }
            if (net.signum() != 0) {
                return null;
            }
        }

        return List.of(counts);
    }


    private static Fraction scaleBy(Fraction factor, long out, long in) {
        Fraction x = factor.multiply(Fraction.of(out, in));
        if (x.bitSize() > MAX_BITS)
            return null;
        return x;
    }
}
