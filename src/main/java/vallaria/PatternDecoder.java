package vallaria;

import vallaria.CraftingStatuses.PatternStep;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Reads encoded AE2 processing patterns into their inputs and outputs. */
public final class PatternDecoder {

    private PatternDecoder() {
    }

    /**
     * Only encoded processing patterns, whose details push their inputs into a machine, are accepted; crafting
     * patterns and this mod's own recursive patterns push nothing and are refused.
     */
    public static boolean isAcceptedPattern(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !PatternDetailsHelper.isEncodedPattern(stack)) {
            return false;
        }
        try {
            IPatternDetails details = PatternDetailsHelper.decodePattern(stack, null);
            return details != null && details.supportsPushInputsToExternalInventory();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Each input counts its first candidate times its multiplier. Null when the stack does not decode. */
    @Nullable
    public static DecodedPattern decode(ItemStack stack, @Nullable Level level) {
        IPatternDetails details;
        try {
            details = PatternDetailsHelper.decodePattern(stack, level);
        } catch (Throwable t) {
            return null;
        }
        if (details == null) {
            return null;
        }
        List<GenericStack> inputs = new ArrayList<>();
        for (IPatternDetails.IInput input : details.getInputs()) {
            GenericStack first = input.getPossibleInputs()[0];
            inputs.add(new GenericStack(first.what(), first.amount() * input.getMultiplier()));
        }
        return new DecodedPattern(inputs, details.getOutputs(), Map.of());
    }

    /** A decoded pattern; catalysts are inputs its recipe needs but does not consume. */
    public record DecodedPattern(List<GenericStack> inputs, List<GenericStack> outputs, Map<AEKey, Long> catalysts) {

        public DecodedPattern {
            inputs = List.copyOf(inputs);
            outputs = List.copyOf(outputs);
            catalysts = Map.copyOf(catalysts);
        }

        /** What the pattern claims to make, which a matching recipe must make too. */
        public List<GenericStack> primaryOutputs() {
            return outputs;
        }

        public boolean isEmpty() {
            return inputs.isEmpty() || outputs.isEmpty();
        }

        /** The same pattern with the catalysts moved out of its consumed inputs. */
        public DecodedPattern withCatalysts(Map<AEKey, Long> found) {
            return new DecodedPattern(inputs.stream().filter(s -> !found.containsKey(s.what())).toList(), outputs, found);
        }

        public PatternStep toStep() {
            Set<GenericStack> held = new LinkedHashSet<>();
            catalysts.forEach((key, amount) -> held.add(new GenericStack(key, amount)));
            return new PatternStep(inputs, outputs, held);
        }
    }
}
