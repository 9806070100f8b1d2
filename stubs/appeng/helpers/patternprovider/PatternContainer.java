// Stand-in for AE2's PatternContainer: what the pattern access terminal reads from a pattern holder.
package appeng.helpers.patternprovider;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;

public interface PatternContainer {
    IGrid getGrid();

    boolean isVisibleInTerminal();

    InternalInventory getTerminalPatternInventory();

    long getTerminalSortOrder();

    PatternContainerGroup getTerminalGroup();
}
