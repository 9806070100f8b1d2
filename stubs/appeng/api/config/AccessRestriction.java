// Stand-in for AE2's AccessRestriction.
package appeng.api.config;

public enum AccessRestriction {
    NO_ACCESS, READ, WRITE, READ_WRITE
}
