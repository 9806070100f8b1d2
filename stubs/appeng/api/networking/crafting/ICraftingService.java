// Stand-in for AE2's ICraftingService: the grid's CPUs and the patterns its providers offer.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEKey;

import java.util.Collection;
import java.util.Set;

public interface ICraftingService {
    Set<ICraftingCPU> getCpus();

    Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft);

    void refreshNodeCraftingProvider(IGridNode node);
}
