// Stand-in for AE2's IGridNodeListener: only the states a node reports.
package appeng.api.networking;

public interface IGridNodeListener {
    enum State {
        POWER, CHANNEL, GRID_BOOT
    }
}
