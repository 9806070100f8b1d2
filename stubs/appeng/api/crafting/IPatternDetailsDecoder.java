// Stand-in for AE2's IPatternDetailsDecoder: turns an encoded pattern item into pattern details.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface IPatternDetailsDecoder {
    boolean isEncodedPattern(ItemStack stack);

    IPatternDetails decodePattern(AEItemKey what, Level level);
}
