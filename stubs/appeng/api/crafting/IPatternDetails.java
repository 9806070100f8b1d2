// Stand-in for AE2's IPatternDetails: a pattern's definition item, inputs and outputs.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.world.level.Level;

public interface IPatternDetails {
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default GenericStack getPrimaryOutput() {
        return getOutputs().get(0);
    }

    /** True for patterns whose inputs are pushed into an external machine (processing patterns). */
    default boolean supportsPushInputsToExternalInventory() {
        return true;
    }

    interface IInput {
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        boolean isValid(AEKey input, Level level);

        AEKey getRemainingKey(AEKey template);
    }
}
