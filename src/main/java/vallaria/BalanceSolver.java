/*
 * Finds positive integer multipliers under which a group of connected craft patterns exactly
 * balances every circulating resource. A single pattern gets multiplier 1 unless it nets a loss of
 * some circulating resource, which gives an empty list. Several patterns must form one closed
 * cycle: each consumes exactly one circulating resource and produces exactly one, and each
 * circulating resource is produced by one pattern and consumed by one. The cycle is walked to
 * derive rational rates, which are scaled to the smallest integers and checked. A null result
 * means the shape or the size of the numbers rules out an answer.
 */
package vallaria;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BalanceSolver {

    /**
     * Bit-length limit on the rates and on their common denominator; going past it makes
     * solveMulti return null.
     */
    public static final int MAX_BITS = 128;

    private BalanceSolver() {
    }

    public static List<long[]> solve(List<CraftPattern> connected, Set<String> circulating) {
        if (connected.isEmpty()) {
            // Null for no patterns, unlike the empty list solveSingle returns for a pattern that
            // loses a resource.
            return null;
        }
        if (connected.size() == 1) {
            return solveSingle(connected.get(0), circulating);
        }
        return solveMulti(connected, circulating);
    }

    private static List<long[]> solveSingle(CraftPattern p, Set<String> circulating) {
        for (String x : circulating) {
            // A pattern that takes 3 of a resource and gives back 2 nets -1 and yields an empty
            // list.
            long net = p.outputAmount(x) - p.inputAmount(x);
            if (net < 0L) {
                return List.of();
            }
        }
        return List.of(new long[]{1L});
    }

    private static List<long[]> solveMulti(List<CraftPattern> connected, Set<String> circulating) {
        int n = connected.size();
        ResourceAmount[] in = new ResourceAmount[n];
        ResourceAmount[] out = new ResourceAmount[n];
        String[] outName = new String[n];
        Map<String, Integer> byOutput = new HashMap<>();
        Map<String, Integer> byInput = new HashMap<>();

        // A second circulating input or output on a pattern makes the whole group unsolvable.
        for (int i = 0; i < n; i++) {
            CraftPattern p = connected.get(i);
            ResourceAmount ip = null;
            for (ResourceAmount a : p.getInputs()) {
                if (circulating.contains(a.getName())) {
                    if (ip != null) return null;
                    ip = a;
                }
            }
            ResourceAmount op = null;
            for (ResourceAmount a : p.getOutputs()) {
                if (circulating.contains(a.getName())) {
                    if (op != null) return null;
                    op = a;
                }
            }
            if (ip == null || op == null) return null;
            in[i] = ip;
            out[i] = op;
            outName[i] = op.getName();
            // put returns the earlier index, so two patterns producing or consuming the same
            // resource give null.
            if (byOutput.put(op.getName(), i) != null) return null;
            if (byInput.put(ip.getName(), i) != null) return null;
        }

        // Both maps are keyed only by circulating names, so equal sizes mean every circulating
        // resource is produced once and consumed once.
        if (byOutput.size() != circulating.size() || byInput.size() != circulating.size()) {
            return null;
        }

        // Walk the single cycle from pattern 0, deriving each pattern's relative rate;
        // the cycle must close back on pattern 0 with a consistent rate.
        Rational[] r = new Rational[n];
        r[0] = Rational.ONE;
        int pos = 0;
        boolean closed = false;
        // visited counts newly rated patterns. Example: pattern 0 makes 2 A and pattern 1 takes 3
        // A, so r[1] = 2/3; if pattern 1 makes 3 B and pattern 0 takes 2 B, the implied rate 2/3 *
        // 3/2 = 1 matches r[0] and the cycle closes.
        for (int visited = 0; visited < n; ) {
            Integer next = byInput.get(outName[pos]);
            if (next == null) return null;
            // One run of pos yields out amount units, which feed out/in runs of next.
            Rational ratio = Rational.of(out[pos].getAmount(), in[next].getAmount());
            Rational implied = scaleBy(r[pos], ratio);
            if (implied == null) return null;
            if (r[next] == null) {
                r[next] = implied;
                pos = next;
                visited++;
            } else if (next == 0 && visited == n - 1 && implied.equals(r[next])) {
                closed = true;
                break;
            } else {
                return null;
            }
        }
        if (!closed) {
            return null;
        }

        // Least common multiple of all denominators; for rates {1, 2/3} it is 3.
        BigInteger l = BigInteger.ONE;
        for (Rational x : r) {
            BigInteger d = x.denominator();
            BigInteger g = l.gcd(d);
            l = l.divide(g).multiply(d);
            if (l.bitLength() > MAX_BITS) {
                return null;
            }
        }
        BigInteger[] raw = new BigInteger[n];
        BigInteger g = BigInteger.ZERO;
        for (int i = 0; i < n; i++) {
            // The division is exact because l is a multiple of every denominator; {1, 2/3} becomes
            // {3, 2}.
            raw[i] = r[i].numerator().multiply(l).divide(r[i].denominator());
            if (raw[i].signum() <= 0) return null;
            g = g.gcd(raw[i]);
        }
        // Dividing by the gcd gives the smallest integer multipliers; a value beyond long range
        // gives null.
        long[] sol = new long[n];
        for (int i = 0; i < n; i++) {
            BigInteger v = raw[i].divide(g);
            try {
                sol[i] = v.longValueExact();
            } catch (ArithmeticException ex) {
                return null;
            }
        }
        // Every resource must balance exactly under the integer multipliers.
        for (String x : circulating) {
            BigInteger net = BigInteger.ZERO;
            for (int i = 0; i < n; i++) {
                // Products are taken in BigInteger so large multipliers cannot overflow the
                // running sum.
                long d = connected.get(i).outputAmount(x) - connected.get(i).inputAmount(x);
                if (d != 0) {
                    net = net.add(BigInteger.valueOf(d).multiply(BigInteger.valueOf(sol[i])));
                }
            }
            if (net.signum() != 0) {
                return null;
            }
        }
        return List.of(sol);
    }

    /**
     * Multiplies the running rate by the step ratio, returning null when the result's bit length
     * exceeds MAX_BITS.
     */
    private static Rational scaleBy(Rational current, Rational ratio) {
        Rational candidate = current.times(ratio);
        if (candidate.maxBitLength() > MAX_BITS) {
            return null;
        }
        return candidate;
    }
}
