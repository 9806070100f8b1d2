// Stand-in for AE2's PowerMultiplier: ONE, or the configured power usage factor (1 here).
package appeng.api.config;

public enum PowerMultiplier {
    ONE(1.0), CONFIG(1.0);

    private final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiply(double power) {
        return power * multiplier;
    }

    public double divide(double power) {
        return power / multiplier;
    }
}
