// Stand-in for AE2's Actionable: do it, or only simulate it.
package appeng.api.config;

public enum Actionable {
    MODULATE, SIMULATE;

    public static Actionable ofSimulate(boolean simulate) {
        return simulate ? SIMULATE : MODULATE;
    }
}
