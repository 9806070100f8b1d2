// Stand-in for AE2's IManagedGridNode: the grid node a block entity owns.
package appeng.api.networking;

public interface IManagedGridNode {
    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    boolean isOnline();

    IGrid getGrid();

    IGridNode getNode();
}
