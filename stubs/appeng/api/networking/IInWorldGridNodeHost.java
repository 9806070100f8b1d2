// Stand-in for AE2's IInWorldGridNodeHost: a block that exposes a grid node to cables.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);
}
