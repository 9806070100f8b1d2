/*
 * Checks that the recursive pattern provider keeps its state through a save and load, and through
 * being broken and placed again. The first test fills pattern slots 1 and 3 with a pair where FE
 * energy is both an input and an output. It pulls seeds from the network and pushes one craft. It
 * then copies the provider's tag into a fresh block entity and compares patterns, seeds, pending
 * outputs, solve status and formation. The second test breaks a ready loop and places its one
 * dropped item in a second world. The patterns must come back there, but the seeds must not.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.push;
import static vallaria.TestWorld.stack;
import static vallaria.TestWorld.verified;

import vallaria.CraftingStatuses.SolveStatus;

import appeng.api.config.Actionable;
import appeng.api.stacks.GenericStack;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class SaveLoadTest {

    @Test
    void saveAndLoadKeepPatternsSeedsOfBothKindsQueuedOutputsAndFormation() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        GenericStack fe = new GenericStack(FluxKey.of(EnergyType.FE), 1);
        world.insert(crafter, 1, verified(List.of(fe, stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))));
        world.insert(crafter, 3, verified(List.of(stack(Items.GRAVEL, 1)), List.of(fe, stack(Items.FLINT, 1))));
        world.grid.insert(fe.what(), 1, Actionable.MODULATE, null);
        world.store(Items.GRAVEL, 1);
        crafter.replenishSeedsFromNetwork();
        // The push must be accepted, so that there are pending outputs for the saved tag to carry.
        assertTrue(push(crafter));

        CompoundTag saved = crafter.saveWithoutMetadata(world.level.registryAccess());
        // The new provider is built from the crafter's position and block state and receives state
        // only from the saved tag, so every later check reads data that went through the tag.
        RecursivePatternProvider loaded = new RecursivePatternProvider(TestWorld.NORTH_FACE, crafter.getBlockState());
        loaded.loadWithComponents(saved, world.level.registryAccess());
        assertEquals(SolveStatus.READY, loaded.solution().status);

        // Slot 0 was never filled, so it must stay empty after loading.
        assertTrue(loaded.patternAt(0).isEmpty());
        assertTrue(ItemStack.matches(crafter.patternAt(1), loaded.patternAt(1)));
        assertTrue(ItemStack.matches(crafter.patternAt(3), loaded.patternAt(3)));
        assertEquals(2, crafter.seedAmounts().size());
        assertEquals(crafter.seedAmounts(), loaded.seedAmounts());
        // The first pending output key, rewrapped with amount 1, must be flint.
        assertEquals(List.of(stack(Items.FLINT, 1)), List.of(new GenericStack(loaded.pendingOutputsSnapshot().keySet().iterator().next(), 1)));
        assertEquals(crafter.pendingOutputsSnapshot(), loaded.pendingOutputsSnapshot());
        assertTrue(loaded.isFormed());
    }

    @Test
    void breakingTheCrafterDropsItsItemWhosePatternsAnotherShellImportsAndSolves() {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.readyLoop();
        world.level.destroyBlock(TestWorld.NORTH_FACE, true);
        // The drop list's string form shows exactly one crafter item of count 1.
        assertEquals("[1 vallaria:recursive_proxy_crafter]", world.level.drops.toString());
        ItemStack item = world.level.drops.get(0);

        TestWorld other = new TestWorld();
        RecursivePatternProvider placed = other.build();
        BlockState state = placed.getBlockState();
        // Placing with the dropped item hands its stored data to the new shell, which must bring
        // back the crafter's patterns.
        state.getBlock().setPlacedBy(other.level, TestWorld.NORTH_FACE, state, other.player, item);
        other.settle(placed);

        assertTrue(ItemStack.matches(crafter.patternAt(0), placed.patternAt(0)));
        assertTrue(ItemStack.matches(crafter.patternAt(1), placed.patternAt(1)));
        // Seeds are not expected to travel with the item.
        assertTrue(placed.seedAmounts().isEmpty());
        assertEquals(SolveStatus.READY, placed.solution().status);
    }
}
