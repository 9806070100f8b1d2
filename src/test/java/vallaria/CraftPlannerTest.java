/*
 * Exercises CraftPlanner.canCraft on small id maps: stock, request, per-craft extras and per-craft
 * outputs, plus substitutes where needed.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules recipe verification rests on. */
class CraftPlannerTest {

    @Test
    void extrasScaleWithTheCraftsTheRequestNeeds() {
        // Each craft makes 4 ingots, so 10 need 3 crafts and 3 × 2 = 6 ore. A stock of 6 passes
        // and 5 fails, and a request for dust, which the recipe never makes, fails.
        assertTrue(CraftPlanner.canCraft(Map.of("item:a:ore", 6L), Map.of("item:a:ingot", 10L), Map.of("item:a:ore", 2L), Map.of("item:a:ingot", 4L)));
        assertFalse(CraftPlanner.canCraft(Map.of("item:a:ore", 5L), Map.of("item:a:ingot", 10L), Map.of("item:a:ore", 2L), Map.of("item:a:ingot", 4L)));
        assertFalse(CraftPlanner.canCraft(Map.of("item:a:ore", 6L), Map.of("item:a:dust", 1L), Map.of("item:a:ore", 2L), Map.of("item:a:ingot", 4L)));
    }

    @Test
    void aSubstituteMustCoverTheWholeAmountAlone() {
        Map<String, List<String>> substitutes = Map.of("item:a:ore", List.of("item:a:sand"));
        // Ore may be replaced by sand, but 3 ore plus 3 sand does not meet 6; 6 sand alone does.
        assertFalse(CraftPlanner.canCraft(Map.of("item:a:ore", 3L, "item:a:sand", 3L), Map.of("item:a:ingot", 1L),
                Map.of("item:a:ore", 6L), Map.of("item:a:ingot", 1L), substitutes));
        assertTrue(CraftPlanner.canCraft(Map.of("item:a:sand", 6L), Map.of("item:a:ingot", 1L),
                Map.of("item:a:ore", 6L), Map.of("item:a:ingot", 1L), substitutes));
    }

    @Test
    void virtualExtrasNeedOneVirtualUnitEach() {
        Map<String, Long> extras = Map.of("item:gtmthings:virtual_item_provider", 5L, "item:a:nanites", 5L);
        // Both extras list 5 per craft, yet 2 units of the virtual provider id in stock pass and 1
        // fails.
        assertTrue(CraftPlanner.canCraft(Map.of("item:gtmthings:virtual_item_provider", 2L), Map.of("item:a:b", 1L), extras, Map.of("item:a:b", 1L)));
        assertFalse(CraftPlanner.canCraft(Map.of("item:gtmthings:virtual_item_provider", 1L), Map.of("item:a:b", 1L), extras, Map.of("item:a:b", 1L)));
    }

    @Test
    void nonItemKeysCountOnlyWhenExtrasOrOutputsHoldThem() {
        // A requested fluid that neither extras nor outputs hold is ignored, and an unstocked
        // fluid extra fails. A type:m/chemical:h stock covers the chem:h extra.
        assertTrue(CraftPlanner.canCraft(Map.of("item:a:a", 1L), Map.of("item:a:b", 1L, "fluid:a:w", 1L), Map.of("item:a:a", 1L), Map.of("item:a:b", 1L)));
        assertFalse(CraftPlanner.canCraft(Map.of("item:a:a", 1L), Map.of("item:a:b", 1L), Map.of("item:a:a", 1L, "fluid:a:w", 1L), Map.of("item:a:b", 1L)));
        assertTrue(CraftPlanner.canCraft(Map.of("type:m/chemical:h", 1L), Map.of("item:a:b", 1L), Map.of("chem:h", 1L), Map.of("item:a:b", 1L)));
    }
}
