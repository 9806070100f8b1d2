// Stand-in for AE2's PatternDetailsHelper: encodes processing patterns into ae2:processing_pattern items and decodes
// pattern items through its own decoder and the registered ones.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PatternDetailsHelper {
    public static final Item PROCESSING_PATTERN = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("ae2", "processing_pattern"), new Item(new Item.Properties()));
    private static final Codec<List<GenericStack>> STACKS = GenericStack.CODEC.listOf();
    private static final DataComponentType<Encoded> ENCODED = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.fromNamespaceAndPath("ae2", "encoded_processing_pattern"), DataComponentType.<Encoded>builder()
                    .persistent(Codec.of(e -> {
                        CompoundTag tag = new CompoundTag();
                        tag.put("in", STACKS.encode(e.inputs()));
                        tag.put("out", STACKS.encode(e.outputs()));
                        return tag;
                    }, t -> new Encoded(STACKS.decode(((CompoundTag) t).get("in")), STACKS.decode(((CompoundTag) t).get("out")))))
                    .build());
    private static final List<IPatternDetailsDecoder> DECODERS = new CopyOnWriteArrayList<>(List.of(new ProcessingDecoder()));

    private PatternDetailsHelper() {
    }

    public static void registerDecoder(IPatternDetailsDecoder decoder) {
        DECODERS.add(Objects.requireNonNull(decoder));
    }

    public static ItemStack encodeProcessingPattern(List<GenericStack> inputs, List<GenericStack> outputs) {
        ItemStack stack = new ItemStack(PROCESSING_PATTERN);
        stack.set(ENCODED, new Encoded(List.copyOf(inputs), List.copyOf(outputs)));
        return stack;
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        return DECODERS.stream().anyMatch(d -> d.isEncodedPattern(stack));
    }

    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? null : decodePattern(key, level);
    }

    public static IPatternDetails decodePattern(AEItemKey what, Level level) {
        ItemStack stack = what.toStack();
        for (IPatternDetailsDecoder decoder : DECODERS) {
            if (decoder.isEncodedPattern(stack)) {
                return decoder.decodePattern(what, level);
            }
        }
        return null;
    }

    private record Encoded(List<GenericStack> inputs, List<GenericStack> outputs) {
    }

    private static final class ProcessingDecoder implements IPatternDetailsDecoder {
        @Override
        public boolean isEncodedPattern(ItemStack stack) {
            return stack.getItem() == PROCESSING_PATTERN && stack.get(ENCODED) != null;
        }

        @Override
        public IPatternDetails decodePattern(AEItemKey what, Level level) {
            Encoded encoded = what.toStack().get(ENCODED);
            return encoded == null || encoded.outputs().isEmpty() ? null : new ProcessingPattern(what, encoded);
        }
    }

    /** A processing pattern: each input stack is one input of multiplier 1; equal when encoded alike. */
    private record ProcessingPattern(AEItemKey getDefinition, Encoded encoded) implements IPatternDetails {
        @Override
        public IInput[] getInputs() {
            return encoded.inputs().stream().map(ProcessingInput::new).toArray(IInput[]::new);
        }

        @Override
        public List<GenericStack> getOutputs() {
            return encoded.outputs();
        }
    }

    private record ProcessingInput(GenericStack stack) implements IPatternDetails.IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return new GenericStack[] {stack};
        }

        @Override
        public long getMultiplier() {
            // Here each input keeps its full encoded amount with multiplier 1. AE2's processing
            // patterns differ: they condense equal inputs and report a one-unit template whose
            // multiplier is the amount.
            return 1;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            return stack.what().equals(input);
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
