/*
 * Lets AE2 turn a pattern item stack back into pattern details by reading the NetPatternFactory
 * stored on it. A stack qualifies when it is the mod's own pattern item, or the AE2 blank pattern
 * carrying that data; isEncodedPattern further needs the data flagged net and valid, while
 * decodePattern needs only valid data and returns null otherwise.
 */
package vallaria;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.IPatternDetailsDecoder;
import appeng.api.stacks.AEItemKey;

import com.vallaria.VallaRia;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 把 {@link ModRegistry.RecursivePatternItem} 重新变成 {@link IPatternDetails}。
 */
public final class RecursivePatternDecoder implements IPatternDetailsDecoder {

    public static final RecursivePatternDecoder INSTANCE = new RecursivePatternDecoder();

    private RecursivePatternDecoder() {
    }

    /** 是否为一张「递归样板」：自有样板物品，或承载本模组递归样板的 AE2 空白样板。 */
    private static boolean isRecursivePattern(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // The mod's own item qualifies even without data; the data check is left to the callers.
        if (stack.getItem() == ModRegistry.RECURSIVE_PATTERN.get()) {
            return true;
        }
        Item blankPattern = ModRegistry.ae2BlankPattern();
        return blankPattern != null && stack.getItem() == blankPattern
                && ItemDataHelper.get(stack) != null;
    }

    @Override
    public boolean isEncodedPattern(ItemStack stack) {
        if (!isRecursivePattern(stack)) {
            return false;
        }
        NetPatternFactory data = ItemDataHelper.get(stack);
        return data != null && data.net() && data.isValid();
    }

    @Override
    @Nullable
    public IPatternDetails decodePattern(AEItemKey what, Level level) {
        if (what == null) {
            return null;
        }
        // The key is turned back into a stack so the stored component can be read.
        ItemStack stack = what.toStack();
        if (!isRecursivePattern(stack)) {
            return null;
        }
        NetPatternFactory data = ItemDataHelper.get(stack);
        if (data == null || !data.isValid()) {
            VallaRia.LOGGER.debug("[VallaRia][decoder] 净样板缺少有效数据");
            return null;
        }
        return RecursivePatternDetails.of(data);
    }
}
