/*
 * Wraps a NetPatternFactory as AE2 pattern details: inputs and outputs come straight from the
 * data, and the definition key is an item stack carrying the same data so the decoder can rebuild
 * it. Equality and hash use only the data, so two instances with equal data are the same pattern
 * regardless of label. The pattern does not allow pushing its inputs to an external inventory.
 */
package vallaria;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsTooltip;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 递归迭代样板：一个能被挂进 AE2 合成运算的配方。
 *
 * 它不进行任何工作本身，只承载合成运算期间所需的输入和输出。
 */
public final class RecursivePatternDetails implements IPatternDetails {

    /** 样板承载的数据。 */
    private final NetPatternFactory data;

    /** 标签；经 {@link #of} 构造时为空串。 */
    private final String label;

    /**
     * Built on first request and then reused.
     */
    private AEItemKey definition;

    private RecursivePatternDetails(NetPatternFactory data, String label) {
        this.data = data;
        this.label = label == null ? "" : label;
    }

    public static RecursivePatternDetails of(NetPatternFactory data) {
        return new RecursivePatternDetails(data, null);
    }

    public NetPatternFactory data() {
        return data;
    }

    public boolean isNet() {
        return data.net();
    }

    public String label() {
        return label;
    }

    // ====================== IPatternDetails ======================

    @Override
    public AEItemKey getDefinition() {
        if (definition == null) {
            // Uses the AE2 blank pattern when available, else the mod's own item; the attached
            // data lets the decoder recognise either one.
            ItemStack stack = new ItemStack(ModRegistry.runtimeDefinitionItem());
            ItemDataHelper.set(stack, data);
            definition = AEItemKey.of(stack);
        }
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        // A new array is built on each call, one single-choice input per stored stack.
        return data.inputs().stream()
                .map(RecursivePatternDetails::toInput)
                .toArray(IInput[]::new);
    }

    @Override
    public List<GenericStack> getOutputs() {
        return data.outputs();
    }

    @Override
    public boolean supportsPushInputsToExternalInventory() {
        return false;
    }

    /** 提示：列出输入与输出。 */
    public PatternDetailsTooltip getTooltip(Level level, TooltipFlag tooltipFlag) {
        PatternDetailsTooltip tooltip = new PatternDetailsTooltip(PatternDetailsTooltip.OUTPUT_TEXT_PRODUCES);
        tooltip.addInputsAndOutputs(this);
        return tooltip;
    }

    // ====================== Record-like 值 ======================

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so a parallel proxy around this pattern is not equal from this
        // side.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The label is ignored, keeping equals consistent with hashCode.
        return Objects.equals(data, ((RecursivePatternDetails) o).data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        // Shows NET when the data's net flag is set, SOURCE otherwise.
        return "RecursivePatternDetails{" + (isNet() ? "NET" : "SOURCE")
                + " inputs=" + data.inputs()
                + " outputs=" + data.outputs() + "}";
    }

    // ====================== IInput 转接 ======================

    /** 将 GenericStack 包装成单参数 AE2 IInput（精确比较，无替换者，mult 1）。 */
    private static IInput toInput(GenericStack stack) {
        return new IInput() {
            // The one-element array is created once per input and returned on every call.
            private final GenericStack[] possibleInputs = { stack };

            @Override
            public GenericStack[] getPossibleInputs() {
                return possibleInputs;
            }

            @Override
            public long getMultiplier() {
                return 1;
            }

            @Override
            public boolean isValid(AEKey key, Level level) {
                // Only the exact key of the stored stack is accepted; no substitutes.
                return stack.what().equals(key);
            }

            @Override
            @Nullable
            public AEKey getRemainingKey(AEKey template) {
                // No remainder is left after the input is consumed.
                return null;
            }
        };
    }
}
