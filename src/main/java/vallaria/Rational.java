/*
 * An immutable exact fraction over BigInteger. Every value passes through the private constructor,
 * which moves the sign to the numerator, divides out the gcd, and forces zero to 0/1, so each
 * number has exactly one representation. This canonical form lets equals and hashCode compare the
 * fields directly and lets isWhole test only the denominator. The arithmetic methods build
 * unreduced cross-products and leave reduction to the constructor. compareTo orders by numeric
 * value, which is consistent with equals.
 */
package vallaria;

import java.math.BigInteger;

/** 任意精度有理数，分母恒为正、分子分母互质（零标准化为 0/1）。 */
public final class Rational implements Comparable<Rational> {
    public static final Rational ZERO = new Rational(BigInteger.ZERO, BigInteger.ONE);
    public static final Rational ONE = new Rational(BigInteger.ONE, BigInteger.ONE);

    private final BigInteger numerator;
    private final BigInteger denominator;

    private Rational(BigInteger n, BigInteger d) {
        // A zero denominator is rejected here, so every factory and every arithmetic result is
        // checked in one place.
        if (d.signum() == 0) {
            throw new ArithmeticException("denominator is zero");
        }
        if (d.signum() < 0) {
            n = n.negate();
            d = d.negate();
        }
        // Example: 4/-6 first becomes -4/6, then the gcd of 2 reduces it to -2/3.
        BigInteger g = n.gcd(d);
        if (g.signum() != 0 && !g.equals(BigInteger.ONE)) {
            n = n.divide(g);
            d = d.divide(g);
        }
        if (n.signum() == 0) {
            d = BigInteger.ONE;
        }
        this.numerator = n;
        this.denominator = d;
    }

    public static Rational of(BigInteger numerator, BigInteger denominator) {
        return new Rational(numerator, denominator);
    }

    public static Rational of(long numerator, long denominator) {
        return new Rational(BigInteger.valueOf(numerator), BigInteger.valueOf(denominator));
    }

    public static Rational of(long value) {
        return new Rational(BigInteger.valueOf(value), BigInteger.ONE);
    }

    public BigInteger numerator() {
        return numerator;
    }

    public BigInteger denominator() {
        return denominator;
    }

    public Rational plus(Rational other) {
        return new Rational(
                numerator.multiply(other.denominator).add(other.numerator.multiply(denominator)),
                denominator.multiply(other.denominator));
    }

    public Rational minus(Rational other) {
        return new Rational(
                numerator.multiply(other.denominator).subtract(other.numerator.multiply(denominator)),
                denominator.multiply(other.denominator));
    }

    public Rational times(Rational other) {
        return new Rational(numerator.multiply(other.numerator), denominator.multiply(other.denominator));
    }

    public Rational dividedBy(Rational other) {
        // The divisor is checked first so the error reads "division by zero". A negative divisor
        // yields a negative denominator, and the constructor flips the sign.
        if (other.numerator.signum() == 0) {
            throw new ArithmeticException("division by zero");
        }
        return new Rational(numerator.multiply(other.denominator), denominator.multiply(other.numerator));
    }

    public Rational negated() {
        return new Rational(numerator.negate(), denominator);
    }

    /** 数值符号。 */
    public int signum() {
        return numerator.signum();
    }

    public boolean isZero() {
        return numerator.signum() == 0;
    }

    /** 是否为整数（分母为 1，由标准化保证）。 */
    public boolean isWhole() {
        return denominator.equals(BigInteger.ONE);
    }

    /** 分子、分母中较大的位宽。 */
    public int maxBitLength() {
        // This gives a size measure of how large the exact representation has grown.
        return Math.max(numerator.bitLength(), denominator.bitLength());
    }

    /** 是否为非负整数。 */
    public boolean isNonNegativeInteger() {
        return signum() >= 0 && isWhole();
    }

    /** 整数时返回 long 值；非整数或超出 long 范围抛 ArithmeticException。 */
    public long toLongExact() {
        BigInteger[] quotientRemainder = numerator.divideAndRemainder(denominator);
        // Because the denominator is positive, a zero remainder means the value is whole. Example:
        // 7/2 gives quotient 3 and remainder 1, so it throws.
        if (quotientRemainder[1].signum() != 0) {
            throw new ArithmeticException("not an exact integer: " + this);
        }
        try {
            return quotientRemainder[0].longValueExact();
        } catch (ArithmeticException ex) {
            throw new ArithmeticException("value out of long range: " + this);
        }
    }

    /** 向上取整：截断商，有余数且为正时加一（负数截断即已向上）。 */
    public BigInteger ceil() {
        // Examples: 7/2 gives 4, and -7/2 gives quotient -3 with remainder -1, so the result is
        // -3.
        BigInteger[] qr = numerator.divideAndRemainder(denominator);
        BigInteger q = qr[0];
        if (qr[1].signum() == 0) {
            return q;
        }
        return numerator.signum() > 0 ? q.add(BigInteger.ONE) : q;
    }

    /** 按值比较（交叉相乘，分母已标准化为正）。 */
    public int compareValue(Rational other) {
        // With both denominators positive, cross-multiplying preserves order. Example: 1/3 against
        // 2/5 compares 5 with 6, which is negative.
        return numerator.multiply(other.denominator)
                .compareTo(other.numerator.multiply(denominator));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Rational other)) return false;
        return numerator.equals(other.numerator) && denominator.equals(other.denominator);
    }

    @Override
    public int hashCode() {
        // The fields are canonical, so equal values always produce equal hashes.
        return 31 * numerator.hashCode() + denominator.hashCode();
    }

    @Override
    public String toString() {
        if (denominator.equals(BigInteger.ONE)) {
            return numerator.toString();
        }
        return numerator + "/" + denominator;
    }

    @Override
    public int compareTo(Rational other) {
        return compareValue(other);
    }
}
