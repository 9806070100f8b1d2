/*
 * Checks the recursive pattern item that carries a net pattern from NetPatternFactory in its data.
 * It covers the item's tooltip, a save and parse round trip, decoding through
 * RecursivePatternDecoder into AE2 IPatternDetails, and decoding those details' definition back
 * through AE2's PatternDetailsHelper. A blank item carries no data, is not an encoded pattern and
 * decodes to null.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.stack;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class RecursivePatternItemTest {
    private final TestWorld world = new TestWorld();

    private static ItemStack recursivePattern(NetPatternFactory data) {
        ItemStack stack = new ItemStack(ModRegistry.RECURSIVE_PATTERN.get());
        // ItemDataHelper stores the net pattern data on the stack.
        ItemDataHelper.set(stack, data);
        return stack;
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Empty tooltip context and the normal flag.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void theTooltipShowsTheRuntimeLineAndTheInputsAndOutputs() {
        ItemStack stack = recursivePattern(NetPatternFactory.netOf(List.of(stack(Items.WATER_BUCKET, 2)), List.of(stack(Items.FLINT, 1))));
        assertEquals(List.of("Runtime pattern of a recursive proxy crafter", "Inputs:", "  item.minecraft.water_bucket ×2",
                "Outputs:", "  item.minecraft.flint ×1"), tooltip(stack));
        // With no data, the second line reports that instead of the inputs and outputs.
        assertEquals(List.of("Runtime pattern of a recursive proxy crafter", "No pattern data"),
                tooltip(new ItemStack(ModRegistry.RECURSIVE_PATTERN.get())));
    }

    @Test
    void ae2DecodesTheItemThroughTheRecursiveDecoderAndItsDefinitionDecodesBack() {
        ItemStack stack = recursivePattern(NetPatternFactory.netOf(List.of(stack(Items.WATER_BUCKET, 2)), List.of(stack(Items.FLINT, 1))));
        // Saved and parsed with the level's registry access; the stored data comes back equal.
        ItemStack reloaded = ItemStack.parse(world.level.registryAccess(), stack.save(world.level.registryAccess())).orElseThrow();
        assertEquals(ItemDataHelper.get(stack), ItemDataHelper.get(reloaded));

        IPatternDetails details = RecursivePatternDecoder.INSTANCE.decodePattern(AEItemKey.of(reloaded), world.level);
        assertEquals(stack(Items.WATER_BUCKET, 2), details.getInputs()[0].getPossibleInputs()[0]);
        assertEquals(List.of(stack(Items.FLINT, 1)), details.getOutputs());
        // AE2's own decode of the definition gives details equal to the ones the recursive decoder
        // produced.
        assertEquals(details, PatternDetailsHelper.decodePattern(details.getDefinition(), world.level));

        ItemStack blank = new ItemStack(ModRegistry.RECURSIVE_PATTERN.get());
        assertFalse(RecursivePatternDecoder.INSTANCE.isEncodedPattern(blank));
        assertNull(RecursivePatternDecoder.INSTANCE.decodePattern(AEItemKey.of(blank), world.level));
        assertTrue(RecursivePatternDecoder.INSTANCE.isEncodedPattern(stack));
    }
}
