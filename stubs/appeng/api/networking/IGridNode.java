// Stand-in for AE2's IGridNode: one node of a grid with its state and services.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();

    boolean isPowered();

    boolean hasGridBooted();

    boolean meetsChannelRequirements();

    <T> T getService(Class<T> serviceClass);
}
