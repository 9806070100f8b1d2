// Stand-in for AE2's grid node: holds a block entity's services and joins a grid as a cable connection would.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class GridNode implements IManagedGridNode, IGridNode {
    private final Consumer<IGridNodeListener.State> listener;
    private final Map<Class<?>, Object> services = new HashMap<>();
    private Grid grid;

    public GridNode(Consumer<IGridNodeListener.State> listener) {
        this.listener = listener;
    }

    /** Joins the grid and tells the owner that the grid booted. */
    public void connect(Grid grid) {
        this.grid = grid;
        grid.addNode(this);
        listener.accept(IGridNodeListener.State.GRID_BOOT);
    }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
        return this;
    }

    /**
     * Flags are ignored here; AE2 records them on the node.
     */
    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        return this;
    }

    @Override
    public boolean isOnline() {
        return isPowered();
    }

    @Override
    public Grid getGrid() {
        return grid;
    }

    @Override
    public IGridNode getNode() {
        return this;
    }

    @Override
    public boolean isPowered() {
        return grid != null && grid.isNetworkPowered();
    }

    @Override
    public boolean hasGridBooted() {
        return grid != null;
    }

    /**
     * No channels are counted here, so any node in a grid meets them, unlike AE2.
     */
    @Override
    public boolean meetsChannelRequirements() {
        return grid != null;
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }
}
