/*
 * Searches for nonnegative integer vectors v over the t columns of a fraction matrix s, such that
 * every row of s weighted by v sums to zero or more. enumerateModes picks sets of t - 1
 * constraints and forces them to equality. It solves each set through nullspaceBasis, lifts any
 * one-dimensional answer to integers with toIntegerVector, and keeps the result if it meets all
 * constraints. A binomial count bounds the search before any set is tried.
 */
package app.flux;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ModeEnumerator {

    public static final int MAX_COMBINATIONS = 100_000;

    private ModeEnumerator() {
    }

    /**
     * Gauss-Jordan elimination on a copy brings s to reduced row echelon form. Each non-pivot
     * column c then yields one basis vector, with 1 at c and the negated pivot-row entries of
     * column c at the pivot columns. For rows [1, 2, 0] and [0, 0, 1], column 1 is the only free
     * column and gives [-2, 1, 0].
     */
    public static List<Fraction[]> nullspaceBasis(Fraction[][] s) {
        int m = s.length;
        // With no rows, the column count is taken as zero, so the result is empty.
        int t = m == 0 ? 0 : s[0].length;
        if (t == 0) {
            return List.of();
        }
        Fraction[][] r = copyMatrix(s);
        int[] pivotColumns = new int[m];
        int rank = 0;
        int col = 0;
        while (rank < m && col < t) {
            int pivot = -1;
            for (int i = rank; i < m; i++) {
                if (!r[i][col].isZero()) {
                    pivot = i;
                    break;
                }
            }
            if (pivot == -1) {
                col++;
                continue;
            }
            Fraction[] tmp = r[rank];
            r[rank] = r[pivot];
            r[pivot] = tmp;

            Fraction pivotValue = r[rank][col];
            for (int j = col; j < t; j++) {
                r[rank][j] = r[rank][j].divide(pivotValue);
            }
            // Eliminating above the pivot as well as below it is what lets the basis vectors be
            // read off directly.
            for (int i = 0; i < m; i++) {
                if (i == rank || r[i][col].isZero()) {
                    continue;
                }
                Fraction factor = r[i][col];
                for (int j = col; j < t; j++) {
                    r[i][j] = r[i][j].subtract(factor.multiply(r[rank][j]));
                }
            }
            pivotColumns[rank] = col;
            rank++;
            col++;
        }

        boolean[] isPivot = new boolean[t];
        int[] pivotRowFor = new int[t];
        Arrays.fill(pivotRowFor, -1);
        for (int i = 0; i < rank; i++) {
            isPivot[pivotColumns[i]] = true;
            pivotRowFor[pivotColumns[i]] = i;
        }

        List<Fraction[]> basis = new ArrayList<>();
        for (int c = 0; c < t; c++) {
            if (isPivot[c]) {
                continue;
            }
            Fraction[] vec = new Fraction[t];
            Arrays.fill(vec, Fraction.ZERO);
            vec[c] = Fraction.ONE;
            for (int i = 0; i < rank; i++) {
                vec[pivotColumns[i]] = r[i][c].negate();
            }
            basis.add(vec);
        }
        return basis;
    }

    // Tries every choice of t - 1 tight constraints (unit rows or rows of s) and keeps
    // the feasible integer vectors spanning a one-dimensional nullspace.
    public static List<long[]> enumerateModes(Fraction[][] s, int maxModes) {
        int m = s.length;
        int t = m == 0 ? 0 : s[0].length;
        if (t == 0) {
            return List.of();
        }
        // With one unknown, v = [1] is kept only when no row has a negative coefficient.
        if (t == 1) {
            for (int i = 0; i < m; i++) {
                if (s[i][0].signum() < 0) {
                    return List.of();
                }
            }
            return List.of(new long[] { 1L });
        }

        // Indices below t stand for the bound v[idx] = 0, and the rest stand for row idx - t of s.
        // With t = 3 and two rows, that gives C(5, 2) = 10 sets.
        int total = m + t;
        int k = t - 1;
        if (binomial(total, k) > maxModes) {
            return null;
        }

        List<long[]> modes = new ArrayList<>();
        forEachCombination(total, k, set -> {
            Fraction[][] blocks = new Fraction[k][t];
            for (int i = 0; i < k; i++) {
                int idx = set[i];
                Fraction[] row = new Fraction[t];
                Arrays.fill(row, Fraction.ZERO);
                if (idx < t) {
                    row[idx] = Fraction.ONE;
                } else {
                    System.arraycopy(s[idx - t], 0, row, 0, t);
                }
                blocks[i] = row;
            }
            List<Fraction[]> basis = nullspaceBasis(blocks);
            // Sets whose equalities leave zero free directions, or several, give no single
            // candidate.
            if (basis.size() != 1) {
                return;
            }
            // May throw ArithmeticException on long overflow, which ends the whole enumeration.
            long[] cand = toIntegerVector(basis.get(0));
            if (cand == null) {
                return;
            }
            if (isFeasible(cand, s)) {
                addUnique(modes, cand);
            }
        });
        return modes;
    }

    /**
     * Requires every coordinate to be nonnegative and each row of s, weighted by v, to sum to zero
     * or more.
     */
    private static boolean isFeasible(long[] v, Fraction[][] s) {
        int t = v.length;
        for (int j = 0; j < t; j++) {
            if (v[j] < 0L) {
                return false;
            }
        }
        for (Fraction[] row : s) {
            Fraction sum = Fraction.ZERO;
            for (int j = 0; j < t; j++) {
                sum = sum.add(row[j].multiply(Fraction.of(v[j])));
            }
            if (sum.signum() < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scales by the lcm of the denominators, divides by the gcd of the results, and flips signs so
     * the first nonzero entry is positive; [1/2, -1/3, 0] becomes [3, -2, 0]. Returns null for the
     * zero vector and throws when a coordinate leaves long range.
     */
    public static long[] toIntegerVector(Fraction[] v) {
        int t = v.length;
        BigInteger lcm = BigInteger.ONE;
        for (Fraction x : v) {
            if (!x.isZero()) {
                BigInteger d = x.getDenominator();
                lcm = lcm.multiply(d).divide(lcm.gcd(d));
            }
        }
        BigInteger[] ints = new BigInteger[t];
        for (int i = 0; i < t; i++) {
            ints[i] = v[i].getNumerator().multiply(lcm).divide(v[i].getDenominator());
        }
        BigInteger g = BigInteger.ZERO;
        for (BigInteger x : ints) {
            g = g.gcd(x.abs());
        }
        if (g.signum() == 0) {
            return null;
        }
        if (!g.equals(BigInteger.ONE)) {
            for (int i = 0; i < t; i++) {
                ints[i] = ints[i].divide(g);
            }
        }
        boolean negate = false;
        for (BigInteger x : ints) {
            if (x.signum() < 0) {
                negate = true;
                break;
            } else if (x.signum() > 0) {
                break;
            }
        }
        if (negate) {
            for (int i = 0; i < t; i++) {
                ints[i] = ints[i].negate();
            }
        }
        long[] result = new long[t];
        for (int i = 0; i < t; i++) {
            try {
                result[i] = ints[i].longValueExact();
            } catch (ArithmeticException e) {
                throw new ArithmeticException(
                        "integer lift overflow for coordinate " + i + ": " + ints[i]);
            }
        }
        return result;
    }

    private static Fraction[][] copyMatrix(Fraction[][] s) {
        Fraction[][] copy = new Fraction[s.length][];
        for (int i = 0; i < s.length; i++) {
            copy[i] = s[i].clone();
        }
        return copy;
    }

    private static void addUnique(List<long[]> modes, long[] vec) {
        for (long[] m : modes) {
            if (Arrays.equals(m, vec)) {
                return;
            }
        }
        modes.add(vec);
    }

    /**
     * Each step's product is divisible by i + 1, so the running value stays C(n, i + 1). A
     * negative product is taken as overflow and reported as Long.MAX_VALUE, so the caller's limit
     * trips.
     */
    private static long binomial(int n, int k) {
        if (k < 0 || k > n) {
            return 0L;
        }
        k = Math.min(k, n - k);
        long result = 1L;
        for (int i = 0; i < k; i++) {
            result = result * (n - i) / (i + 1);
            if (result < 0L) {
                return Long.MAX_VALUE;
            }
        }
        return result;
    }

    interface IndexSetConsumer {
        void accept(int[] indices);
    }

    /**
     * Yields the k-element subsets of 0..n-1 in lexicographic order, each as a fresh clone; for n
     * = 4 and k = 2 that is 01, 02, 03, 12, 13, 23. Position i tops out at n - k + i, after which
     * the nearest earlier position advances and the positions after it restart consecutively. k =
     * 0 yields one empty set.
     */
    private static void forEachCombination(int n, int k, IndexSetConsumer consumer) {
        if (k == 0) {
            consumer.accept(new int[0]);
            return;
        }
        int[] indices = new int[k];
        for (int i = 0; i < k; i++) {
            indices[i] = i;
        }
        while (true) {
            consumer.accept(indices.clone());
            int i = k - 1;
            while (i >= 0 && indices[i] == n - k + i) {
                i--;
            }
            if (i < 0) {
                return;
            }
            indices[i]++;
            for (int j = i + 1; j < k; j++) {
                indices[j] = indices[j - 1] + 1;
            }
        }
    }
}
