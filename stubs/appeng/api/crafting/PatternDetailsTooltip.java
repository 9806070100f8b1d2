// Stand-in for AE2's PatternDetailsTooltip: the inputs and outputs a pattern's tooltip lists.
package appeng.api.crafting;

import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.List;

public class PatternDetailsTooltip {
    public static final String OUTPUT_TEXT_PRODUCES = "produces";
    private final String outputMethod;
    private final List<GenericStack> inputs = new ArrayList<>();
    private final List<GenericStack> outputs = new ArrayList<>();

    public PatternDetailsTooltip(String outputMethod) {
        this.outputMethod = outputMethod;
    }

    public void addInputsAndOutputs(IPatternDetails details) {
        for (IPatternDetails.IInput input : details.getInputs()) {
            GenericStack first = input.getPossibleInputs()[0];
            inputs.add(new GenericStack(first.what(), first.amount() * input.getMultiplier()));
        }
        outputs.addAll(details.getOutputs());
    }

    public String getOutputMethod() {
        return outputMethod;
    }

    public List<GenericStack> getInputs() {
        return inputs;
    }

    public List<GenericStack> getOutputs() {
        return outputs;
    }
}
