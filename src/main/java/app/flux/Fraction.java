/*
 * Immutable exact rational on BigInteger, which the constructor keeps in lowest terms with a
 * positive denominator and zero stored as 0/1. Because this form is canonical, equality and
 * hashing compare the fields directly, and ordering can cross-multiply without fixing signs. Every
 * arithmetic result goes through the same constructor, and bitSize lets callers cap how large
 * values grow.
 */
package app.flux;

import java.math.BigInteger;

public final class Fraction implements Comparable {

    public static final Fraction ZERO = new Fraction(BigInteger.ZERO, BigInteger.ONE);
    public static final Fraction ONE = new Fraction(BigInteger.ONE, BigInteger.ONE);

    private final BigInteger numerator;
    private final BigInteger denominator;

    /**
     * Moving the sign to the numerator before reducing turns, for example, 4/-6 into -2/3. The gcd
     * could be zero only if both parts were, which the zero-denominator check rules out.
     */
    private Fraction(BigInteger numerator, BigInteger denominator) {
        if (denominator.signum() == 0) {
            throw new ArithmeticException("denominator is zero");
        }
        if (denominator.signum() < 0) {
            numerator = numerator.negate();
            denominator = denominator.negate();
        }
        BigInteger g = numerator.gcd(denominator);
        if (g.signum() != 0 && !g.equals(BigInteger.ONE)) {
            numerator = numerator.divide(g);
            denominator = denominator.divide(g);
        }
        if (numerator.signum() == 0) {
            denominator = BigInteger.ONE;
        }
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public static Fraction of(BigInteger numerator, BigInteger denominator) {
        return new Fraction(numerator, denominator);
    }

    public static Fraction of(long numerator, long denominator) {
        return new Fraction(BigInteger.valueOf(numerator), BigInteger.valueOf(denominator));
    }

    public static Fraction of(long value) {
        return new Fraction(BigInteger.valueOf(value), BigInteger.ONE);
    }

    public BigInteger getNumerator() {
        return numerator;
    }

    public BigInteger getDenominator() {
        return denominator;
    }

    public Fraction add(Fraction other) {
        return new Fraction(
                numerator.multiply(other.denominator).add(other.numerator.multiply(denominator)),
                denominator.multiply(other.denominator));
    }

    public Fraction subtract(Fraction other) {
        return new Fraction(
                numerator.multiply(other.denominator).subtract(other.numerator.multiply(denominator)),
                denominator.multiply(other.denominator));
    }

    public Fraction multiply(Fraction other) {
        return new Fraction(numerator.multiply(other.numerator), denominator.multiply(other.denominator));
    }

    /**
     * Checked here so the error names division; otherwise a zero divisor would fail in the
     * constructor as a zero denominator.
     */
    public Fraction divide(Fraction other) {
        if (other.numerator.signum() == 0) {
            throw new ArithmeticException("division by zero");
        }
        return new Fraction(
                numerator.multiply(other.denominator),
                denominator.multiply(other.numerator));
    }

    public Fraction negate() {
        return new Fraction(numerator.negate(), denominator);
    }

    public int signum() {
        return numerator.signum();
    }

    public boolean isZero() {
        return numerator.signum() == 0;
    }

    public boolean isInteger() {
        return denominator.equals(BigInteger.ONE);
    }

    /**
     * The larger of the two bit lengths; this is the measure ConservationSolver compares against
     * MAX_BITS.
     */
    public int bitSize() {
        return Math.max(numerator.bitLength(), denominator.bitLength());
    }

    public boolean isNonNegativeInteger() {
        return signum() >= 0 && isInteger();
    }

    /**
     * Throws when the value has a fractional part, such as 7/2, or when it lies outside long
     * range.
     */
    public long toLongExact() {
        BigInteger[] qr = numerator.divideAndRemainder(denominator);
        if (qr[1].signum() != 0) {
            throw new ArithmeticException("not an exact integer: " + this);
        }
        try {
            return qr[0].longValueExact();
        } catch (ArithmeticException e) {
            throw new ArithmeticException("value out of long range: " + this);
        }
    }

    /**
     * Rounds toward positive infinity. 7/2 truncates to 3 with remainder 1 and returns 4, while
     * -7/2 truncates to -3 and returns -3.
     */
    public BigInteger ceil() {
        BigInteger[] qr = numerator.divideAndRemainder(denominator);
        BigInteger q = qr[0];
        if (qr[1].signum() == 0) {
            return q;
        }
        // Truncation already rounds a negative value up; only a positive one needs the one added.
        return numerator.signum() > 0 ? q.add(BigInteger.ONE) : q;
    }

    /**
     * Cross-multiplying gives the correct order only because both denominators are positive.
     */
    public int compareRatio(Fraction other) {
        return numerator.multiply(other.denominator).compareTo(other.numerator.multiply(denominator));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Fraction fraction)) {
            return false;
        }
        return numerator.equals(fraction.numerator) && denominator.equals(fraction.denominator);
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both parts are canonical, so 2/4 and 1/2 hash alike.
        return 31 * numerator.hashCode() + denominator.hashCode();
    }

    @Override
    public String toString() {
        if (denominator.equals(BigInteger.ONE)) {
            return numerator.toString();
        }
        return numerator + "/" + denominator;
    }

    /**
     * Raw Comparable: a non-Fraction argument throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object o) {
        return compareRatio((Fraction) o);
    }

}
