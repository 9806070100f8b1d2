/*
 * Exact rational linear algebra for finding non-negative integer direction vectors. nullspaceBasis
 * reduces a matrix to reduced row echelon form and reads off one basis vector per free column.
 * enumerateSolutions treats each coordinate's x >= 0 and each row of m as constraints. It picks
 * every set of cols - 1 of them as tight and takes the one-dimensional nullspace of those rows.
 * integerize lifts that vector to a primitive long vector, which is kept if it satisfies all
 * constraints and is not already listed.
 */
package vallaria;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IntegerSolver {

    public static final int MAX_SOLUTIONS = 100_000;

    private IntegerSolver() {
    }

    public static List<Rational[]> nullspaceBasis(Rational[][] m) {
        int rows = m.length;
        int cols = rows == 0 ? 0 : m[0].length;
        if (cols == 0) {
            return List.of();
        }
        // Works on a copy so the caller's matrix is left untouched; every row is assumed to have
        // as many entries as the first.
        Rational[][] a = copyMatrix(m);
        int[] pivotCol = new int[rows];
        int rank = 0;
        // Reduce to reduced row echelon form.
        for (int c = 0; c < cols && rank < rows; ) {
            // Takes the first row at or below rank with a non-zero in column c; if there is none,
            // the column is free.
            int sel = -1;
            for (int r = rank; r < rows; r++) {
                if (!a[r][c].isZero()) {
                    sel = r;
                    break;
                }
            }
            if (sel == -1) {
                c++;
                continue;
            }
            Rational[] tmp = a[rank];
            a[rank] = a[sel];
            a[sel] = tmp;
            Rational pivot = a[rank][c];
            // Scales the pivot row so the pivot is 1; entries left of c are already zero.
            for (int j = c; j < cols; j++) {
                a[rank][j] = a[rank][j].dividedBy(pivot);
            }
            // Clears column c in every other row, above and below, which makes the form reduced.
            for (int r = 0; r < rows; r++) {
                if (r == rank || a[r][c].isZero()) {
                    continue;
                }
                Rational factor = a[r][c];
                for (int j = c; j < cols; j++) {
                    a[r][j] = a[r][j].minus(factor.times(a[rank][j]));
                }
            }
            pivotCol[rank] = c;
            rank++;
            c++;
        }

        boolean[] isPivot = new boolean[cols];
        int[] pivotRowOf = new int[cols];
        Arrays.fill(pivotRowOf, -1);
        for (int i = 0; i < rank; i++) {
            isPivot[pivotCol[i]] = true;
            pivotRowOf[pivotCol[i]] = i;
        }

        // One basis vector per free column.
        List<Rational[]> basis = new ArrayList<>();
        for (int f = 0; f < cols; f++) {
            if (isPivot[f]) {
                continue;
            }
            // Sets the free variable to 1 and each pivot variable to minus its coefficient; the
            // single row [1, 2] gives the vector [-2, 1].
            Rational[] v = new Rational[cols];
            Arrays.fill(v, Rational.ZERO);
            v[f] = Rational.ONE;
            for (int i = 0; i < rank; i++) {
                v[pivotCol[i]] = a[i][f].negated();
            }
            basis.add(v);
        }
        return basis;
    }

    /**
     * Enumerates candidate extreme rays of {x >= 0, m x >= 0} by picking cols - 1 tight
     * constraints at a time. Returns null if the number of combinations exceeds maxSolutions.
     */
    public static List<long[]> enumerateSolutions(Rational[][] m, int maxSolutions) {
        int rows = m.length;
        int cols = rows == 0 ? 0 : m[0].length;
        if (cols == 0) {
            return List.of();
        }
        if (cols == 1) {

            // With one column, x = 1 is feasible exactly when no entry is negative.
            for (int r = 0; r < rows; r++) {
                if (m[r][0].signum() < 0) {
                    return List.of();
                }
            }
            return List.of(new long[]{1L});
        }
        // n counts cols non-negativity constraints plus the rows of m; with 2 rows and 3 columns,
        // C(5, 2) = 10 picks are tried.
        int n = rows + cols;
        int k = cols - 1;
        long combos = binomial(n, k);
        if (combos > maxSolutions) {
            return null;
        }
        List<long[]> out = new ArrayList<>();
        forEachCombination(n, k, pick -> {
            Rational[][] sub = new Rational[k][cols];
            for (int j = 0; j < k; j++) {
                int row = pick[j];
                Rational[] rr = new Rational[cols];
                Arrays.fill(rr, Rational.ZERO);
                // An index below cols picks the unit row that makes x_row = 0 tight; higher
                // indices pick a row of m.
                if (row < cols) {
                    rr[row] = Rational.ONE;
                } else {
                    System.arraycopy(m[row - cols], 0, rr, 0, cols);
                }
                sub[j] = rr;
            }
            List<Rational[]> ns = nullspaceBasis(sub);
            // Dependent picks leave a larger nullspace and define no single ray.
            if (ns.size() != 1) {
                return;
            }
            // An ArithmeticException from an overflowing lift passes out of enumerateSolutions.
            long[] cand = integerize(ns.get(0));
            if (cand == null) {
                return;
            }
            if (satisfiesAll(cand, m)) {
                addDistinct(out, cand);
            }
        });
        return out;
    }

    /**
     * Requires every coordinate to be non-negative and every row's dot product with the candidate
     * to be at least zero.
     */
    private static boolean satisfiesAll(long[] cand, Rational[][] m) {
        int cols = cand.length;
        for (int j = 0; j < cols; j++) {
            if (cand[j] < 0) {
                return false;
            }
        }
        for (Rational[] row : m) {
            Rational dot = Rational.ZERO;
            for (int j = 0; j < cols; j++) {
                dot = dot.plus(row[j].times(Rational.of(cand[j])));
            }
            if (dot.signum() < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scales by the least common multiple of the non-zero entries' denominators, divides by the
     * gcd of the absolute values, then makes the first non-zero entry positive. Example: [1/2,
     * -1/3] gives l = 6, then [3, -2], with no flip. An all-zero vector gives null, and a
     * coordinate outside long range throws.
     */
    public static long[] integerize(Rational[] v) {
        int cols = v.length;
        BigInteger l = BigInteger.ONE;
        for (Rational x : v) {
            if (x.isZero()) {
                continue;
            }
            BigInteger d = x.denominator();
            l = l.multiply(d).divide(l.gcd(d));
        }
        BigInteger[] scaled = new BigInteger[cols];
        for (int i = 0; i < cols; i++) {
            scaled[i] = v[i].numerator().multiply(l).divide(v[i].denominator());
        }
        BigInteger g = BigInteger.ZERO;
        for (BigInteger q : scaled) {
            g = g.gcd(q.abs());
        }
        if (g.signum() == 0) {
            return null;
        }
        if (!g.equals(BigInteger.ONE)) {
            for (int i = 0; i < cols; i++) {
                scaled[i] = scaled[i].divide(g);
            }
        }

        // Normalize the sign so the first non-zero coordinate is positive.
        boolean flip = false;
        for (BigInteger q : scaled) {
            if (q.signum() < 0) {
                flip = true;
                break;
            }
            if (q.signum() > 0) {
                break;
            }
        }
        if (flip) {
            for (int i = 0; i < cols; i++) {
                scaled[i] = scaled[i].negate();
            }
        }
        long[] out = new long[cols];
        for (int i = 0; i < cols; i++) {
            try {
                out[i] = scaled[i].longValueExact();
            } catch (ArithmeticException ex) {
                throw new ArithmeticException(
                        "integer lift overflow for coordinate " + i + ": " + scaled[i]);
            }
        }
        return out;
    }

    private static Rational[][] copyMatrix(Rational[][] m) {
        Rational[][] copy = new Rational[m.length][];
        for (int i = 0; i < m.length; i++) {
            copy[i] = m[i].clone();
        }
        return copy;
    }

    /**
     * A linear scan per insert keeps the list free of equal arrays in first-found order.
     */
    private static void addDistinct(List<long[]> out, long[] sol) {
        for (long[] existing : out) {
            if (Arrays.equals(existing, sol)) {
                return;
            }
        }
        out.add(sol);
    }

    /**
     * Each step turns C(n, i) into C(n, i+1) exactly: C(5, 2) goes 5, then 5*4/2 = 10. A product
     * that wraps negative is reported as Long.MAX_VALUE, which exceeds any int limit.
     */
    private static long binomial(int n, int k) {
        if (k < 0 || k > n) {
            return 0L;
        }
        int kk = Math.min(k, n - k);
        long r = 1L;
        for (int i = 0; i < kk; i++) {
            r = r * (n - i) / (i + 1);
            if (r < 0) {
                return Long.MAX_VALUE;
            }
        }
        return r;
    }

    /**
     * Receives one combination of indices per call.
     */
    interface IndexSetConsumer {
        void accept(int[] idx);
    }

    /**
     * Visits k-subsets of 0..n-1 in lexicographic order; n=4, k=2 gives [0,1], [0,2], [0,3],
     * [1,2], [1,3], [2,3]. With k = 0, the single empty subset is visited.
     */
    private static void forEachCombination(int n, int k, IndexSetConsumer consumer) {
        if (k == 0) {
            consumer.accept(new int[0]);
            return;
        }
        int[] idx = new int[k];
        for (int i = 0; i < k; i++) {
            idx[i] = i;
        }
        while (true) {
            // The array is cloned because idx is advanced in place afterwards.
            consumer.accept(idx.clone());
            int i = k - 1;
            // Finds the rightmost index not yet at its largest value n - k + i.
            while (i >= 0 && idx[i] == n - k + i) {
                i--;
            }
            if (i < 0) {
                break;
            }
            idx[i]++;
            for (int j = i + 1; j < k; j++) {
                idx[j] = idx[j - 1] + 1;
            }
        }
    }
}
