/*
 * Checks the reasons checkPatternInsert gives for refusing a pattern: an unformed crafter, a stack
 * that is not a processing pattern or a slot out of range, invalid inputs or outputs, a pattern
 * that closes more than one cycle, and a solved cycle that is locked. verified() patterns pass the
 * recipe check, while pattern() ones need a matching recipe. setItemDirect shows the inventory
 * applying the same check.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.pattern;
import static vallaria.TestWorld.stack;
import static vallaria.TestWorld.verified;

import vallaria.CraftingStatuses.SolveStatus;
import vallaria.RecursivePatternProvider.RejectReason;

import appeng.me.GridNode;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PatternInsertTest {
    /**
     * Shared verified pattern turning one cobblestone into one gravel.
     */
    private static final ItemStack COBBLE_TO_GRAVEL = verified(List.of(stack(Items.COBBLESTONE, 1)), List.of(stack(Items.GRAVEL, 1)));

    @Test
    void anUnformedCrafterRefusesPatterns() {
        TestWorld world = new TestWorld();
        world.level.setBlockAndUpdate(TestWorld.NORTH_FACE, ModRegistries.RECURSIVE_PROXY_CRAFTER.get().defaultBlockState());
        RecursivePatternProvider crafter = (RecursivePatternProvider) world.level.getBlockEntity(TestWorld.NORTH_FACE);
        ((GridNode) crafter.getMainNode()).connect(world.grid);
        assertEquals(RejectReason.NOT_FORMED, crafter.checkPatternInsert(0, COBBLE_TO_GRAVEL));
        assertEquals(SolveStatus.FORMING, crafter.displayStatus());
    }

    @Test
    void onlyProcessingPatternsWithInputsAndOutputsGoIntoARealSlot() {
        RecursivePatternProvider crafter = new TestWorld().build();
        ItemStack recursive = new ItemStack(ModRegistry.RECURSIVE_PATTERN.get());
        ItemDataHelper.set(recursive, NetPatternFactory.netOf(List.of(stack(Items.COBBLESTONE, 1)), List.of(stack(Items.GRAVEL, 1))));

        assertEquals(RejectReason.NOT_PATTERN, crafter.checkPatternInsert(0, new ItemStack(Items.FLINT)));
        // The crafter's own recursive pattern item counts as not a pattern too.
        assertEquals(RejectReason.NOT_PATTERN, crafter.checkPatternInsert(0, recursive));
        // An index equal to the slot count is past the last slot.
        assertEquals(RejectReason.NOT_PATTERN, crafter.checkPatternInsert(crafter.patternSlotCount(), COBBLE_TO_GRAVEL));
        // No inputs gives INVALID_IO, and so does redstone to gravel, which no recipe makes.
        assertEquals(RejectReason.INVALID_IO, crafter.checkPatternInsert(0, pattern(List.of(), List.of(stack(Items.GRAVEL, 1)))));
        assertEquals(RejectReason.INVALID_IO, crafter.checkPatternInsert(0, pattern(List.of(stack(Items.REDSTONE, 1)), List.of(stack(Items.GRAVEL, 1)))));
        assertEquals(RejectReason.NONE, crafter.checkPatternInsert(0, COBBLE_TO_GRAVEL));
    }

    @Test
    void aPatternThatClosesTwoLoopsAtOnceIsRefused() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        world.insert(crafter, 0, COBBLE_TO_GRAVEL);
        // Cobblestone to gravel to flint is a chain with no cycle.
        world.insert(crafter, 1, verified(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.FLINT, 1))));
        assertEquals(SolveStatus.NO_CYCLE, crafter.solution().status);

        // Flint to cobblestone and gravel would close both cobblestone-gravel-flint and
        // gravel-flint loops.
        ItemStack closesBoth = verified(List.of(stack(Items.FLINT, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.GRAVEL, 1)));
        assertEquals(RejectReason.MULTIPLE_CYCLES, crafter.checkPatternInsert(2, closesBoth));
        // Writing directly to the inventory is refused as well, so the slot stays empty.
        crafter.getTerminalPatternInventory().setItemDirect(2, closesBoth);
        assertTrue(crafter.patternAt(2).isEmpty());
    }

    @Test
    void aSolvedCycleIsLockedUntilAPatternIsRemoved() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.readyLoop();
        // Once the loop is ready, even a copy of an existing pattern is refused.
        assertEquals(RejectReason.CYCLE_LOCKED, crafter.checkPatternInsert(2, COBBLE_TO_GRAVEL));

        ItemStack removed = crafter.getTerminalPatternInventory().getStackInSlot(1);
        crafter.getTerminalPatternInventory().setItemDirect(1, ItemStack.EMPTY);
        // settle lets the crafter solve again after the removal; the removed stack is still a
        // valid pattern, the status falls back to NO_CYCLE and inserts are allowed again.
        world.settle(crafter);
        assertTrue(PatternDecoder.isAcceptedPattern(removed));
        assertEquals(SolveStatus.NO_CYCLE, crafter.solution().status);
        assertEquals(RejectReason.NONE, crafter.checkPatternInsert(2, COBBLE_TO_GRAVEL));
    }
}
