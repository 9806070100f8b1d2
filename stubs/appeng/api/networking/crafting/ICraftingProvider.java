// Stand-in for AE2's ICraftingProvider: a grid service that offers patterns and accepts their pushed crafts.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.KeyCounter;

import java.util.List;

public interface ICraftingProvider {
    List<IPatternDetails> getAvailablePatterns();

    default int getPatternPriority() {
        return 0;
    }

    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    boolean isBusy();

    /** Asks the node's grid to read this provider's patterns again. */
    static void requestUpdate(IManagedGridNode managedNode) {
        IGridNode node = managedNode.getNode();
        if (node != null && node.getGrid() != null) {
            node.getGrid().getCraftingService().refreshNodeCraftingProvider(node);
        }
    }
}
