/*
 * Checks what CraftingStatuses.solve reports for sets of pattern steps: the status, the net step's
 * inputs and outputs, and the seeds the loop needs. Some cases go through a TestWorld crafter with
 * verified patterns inserted into its slots. Others call solve directly on steps decoded from
 * plain patterns with no level, which skips the crafter entirely.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static vallaria.TestWorld.key;
import static vallaria.TestWorld.pattern;
import static vallaria.TestWorld.stack;
import static vallaria.TestWorld.verified;

import vallaria.CraftingStatuses.PatternStep;
import vallaria.CraftingStatuses.SolveResult;
import vallaria.CraftingStatuses.SolveStatus;

import appeng.api.stacks.GenericStack;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CraftingStatusesTest {

    /**
     * Builds a fresh world and crafter on each call and puts pattern i in slot i. The solution is
     * read only after every pattern is in.
     */
    private static SolveResult solveThrough(List<ItemStack> patterns) {
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        for (int i = 0; i < patterns.size(); i++) {
            world.insert(crafter, i, patterns.get(i));
        }
        return crafter.solution();
    }

    /**
     * Decodes with a null level and converts with no catalysts, so every input counts as consumed.
     */
    private static PatternStep step(List<GenericStack> inputs, List<GenericStack> outputs) {
        return PatternDecoder.decode(pattern(inputs, outputs), null).toStep();
    }

    /**
     * Keys the seeds by resource id through Map.copyOf, so comparisons ignore the order and keys
     * of requiredSeeds.
     */
    private static Map<String, Long> seeds(SolveResult result) {
        return Map.copyOf(TestWorld.ids(List.copyOf(result.requiredSeeds.values())));
    }

    @Test
    void aProductiveLoopIsReadyWithItsNetPatternAndSeeds() {
        // Cobblestone and gravel go round the loop, so the net step takes only the water bucket
        // and gives the flint. One of each circulating item must be seeded.
        SolveResult result = solveThrough(List.of(
                verified(List.of(stack(Items.COBBLESTONE, 1), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))),
                verified(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1)))));
        assertEquals(SolveStatus.READY, result.status);
        assertEquals(List.of(stack(Items.WATER_BUCKET, 1)), result.steps.get(0).data().inputs());
        assertEquals(List.of(stack(Items.FLINT, 1)), result.steps.get(0).data().outputs());
        assertEquals(Map.of("item:minecraft:cobblestone", 1L, "item:minecraft:gravel", 1L), seeds(result));
    }

    @Test
    void seedsAndNetFlowFollowTheBalancedRates() {
        // The first step makes 2 gravel and the second uses 1, so the second runs twice per round
        // and turns 2 gravel into 2 cobblestone and 2 flint. The net flow is one water in and two
        // flint out, and the seeds double to 2 each.
        SolveResult result = CraftingStatuses.solve(List.of(
                step(List.of(stack(Items.COBBLESTONE, 2), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 2))),
                step(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1)))));
        assertEquals(SolveStatus.READY, result.status);
        assertEquals(List.of(stack(Items.FLINT, 2)), result.steps.get(0).data().outputs());
        assertEquals(Map.of("item:minecraft:cobblestone", 2L, "item:minecraft:gravel", 2L), seeds(result));
    }

    @Test
    void aSelfFeedingPatternAloneIsReady() {
        // One cobblestone makes two, so the net step takes nothing and gives one cobblestone, with
        // one seed.
        SolveResult result = solveThrough(List.of(verified(List.of(stack(Items.COBBLESTONE, 1)), List.of(stack(Items.COBBLESTONE, 2)))));
        assertEquals(SolveStatus.READY, result.status);
        assertEquals(List.of(), result.steps.get(0).data().inputs());
        assertEquals(List.of(stack(Items.COBBLESTONE, 1)), result.steps.get(0).data().outputs());
        assertEquals(Map.of("item:minecraft:cobblestone", 1L), seeds(result));
    }

    @Test
    void patternsThatCloseNoLoopHaveNoCycle() {
        // Neither a single step nor a chain that never returns an input closes a loop.
        assertEquals(SolveStatus.NO_CYCLE, solveThrough(List.of(verified(List.of(stack(Items.COBBLESTONE, 1)), List.of(stack(Items.GRAVEL, 1))))).status);
        assertEquals(SolveStatus.NO_CYCLE, CraftingStatuses.solve(List.of(
                step(List.of(stack(Items.COBBLESTONE, 1)), List.of(stack(Items.GRAVEL, 1))),
                step(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.FLINT, 1))))).status);
    }

    @Test
    void twoUnrelatedLoopsAreMultipleCycles() {
        // Both loops take water but circulate disjoint items, so the solver reports two cycles
        // rather than picking one.
        assertEquals(SolveStatus.MULTIPLE_CYCLES, CraftingStatuses.solve(List.of(
                step(List.of(stack(Items.COBBLESTONE, 1), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))),
                step(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1))),
                step(List.of(stack(Items.IRON_ORE, 1), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.IRON_INGOT, 1))),
                step(List.of(stack(Items.IRON_INGOT, 1)), List.of(stack(Items.IRON_ORE, 1), stack(Items.REDSTONE, 1))))).status);
    }

    @Test
    void loopsThatGiveNothingBackOrLoseMaterialAreNotProductive() {
        // Cobblestone to gravel and back gains nothing, so it is ZERO_NET. The lossy pair spends 2
        // cobblestone for 1 gravel that returns only 1 cobblestone, so each round loses one; it is
        // LOSSY although it makes flint.
        SolveResult returnsWhatItTakes = solveThrough(List.of(
                verified(List.of(stack(Items.COBBLESTONE, 1)), List.of(stack(Items.GRAVEL, 1))),
                verified(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1)))));
        assertEquals(SolveStatus.NOT_PRODUCTIVE, returnsWhatItTakes.status);
        assertEquals(FlowKind.ZERO_NET.name(), returnsWhatItTakes.detail);

        SolveResult lossy = CraftingStatuses.solve(List.of(
                step(List.of(stack(Items.COBBLESTONE, 2)), List.of(stack(Items.GRAVEL, 1))),
                step(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1)))));
        assertEquals(SolveStatus.NOT_PRODUCTIVE, lossy.status);
        assertEquals(FlowKind.LOSSY.name(), lossy.detail);
    }

    @Test
    void noPatternsAreEmpty() {
        // An empty crafter and an empty step list both report EMPTY with no seeds.
        TestWorld world = new TestWorld();
        RecursivePatternProvider crafter = world.build();
        assertEquals(SolveStatus.EMPTY, crafter.solution().status);
        assertEquals(Map.of(), crafter.requiredSeeds());
        assertEquals(SolveStatus.EMPTY, CraftingStatuses.solve(List.of()).status);
    }

    @Test
    void catalystsJoinTheSeedsWithoutEnteringTheNetFlow() {
        // withCatalysts moves redstone out of the consumed inputs, so the net step takes only
        // water while redstone still joins the seeds at 1.
        PatternStep withCatalyst = PatternDecoder.decode(pattern(List.of(stack(Items.COBBLESTONE, 1), stack(Items.REDSTONE, 1),
                stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))), null).withCatalysts(Map.of(key(Items.REDSTONE), 1L)).toStep();
        SolveResult result = CraftingStatuses.solve(List.of(withCatalyst,
                step(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1)))));
        assertEquals(List.of(stack(Items.WATER_BUCKET, 1)), result.steps.get(0).data().inputs());
        assertEquals(1L, seeds(result).get("item:minecraft:redstone"));

        // Gravel both circulates and is held, so its seed is 2: one keeps the loop going and one
        // stays held by the step.
        PatternStep holdsWhatCirculates = PatternDecoder.decode(pattern(List.of(stack(Items.COBBLESTONE, 1), stack(Items.GRAVEL, 1),
                stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))), null).withCatalysts(Map.of(key(Items.GRAVEL), 1L)).toStep();
        assertEquals(2L, seeds(CraftingStatuses.solve(List.of(holdsWhatCirculates,
                step(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1)))))).get("item:minecraft:gravel"));
    }
}
