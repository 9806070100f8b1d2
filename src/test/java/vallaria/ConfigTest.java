/*
 * Checks how the config changes the crafter: extra cost entries are parsed and appended to the
 * offered pattern, the slot count is clamped, and the guide opens through GuideME only when that
 * mod is loaded. The config values are static and the tests change them, so state carries between
 * tests; the slot test puts its value back to 9.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.stack;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;

import guideme.PageAnchor;
import guideme.internal.GuideMEProxy;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class ConfigTest {
    private final TestWorld world = new TestWorld();

    @Test
    void extraCostsAreParsedAndAddedToTheOfferedPatternsInputs() {
        // Of six entries only redstone and iron ingot survive. The others lack an amount, name no
        // registered item, or give a zero or non-numeric amount. The last one shows that
        // surrounding spaces and upper case are accepted.
        ProxyCrafterConfig.extraCostsValue.set(List.of("minecraft:redstone=2", "no amount", "minecraft:no_such_item=3",
                "minecraft:flint=0", "minecraft:flint=x", " MINECRAFT:IRON_INGOT = 1 "));
        assertEquals(List.of(stack(Items.REDSTONE, 2), stack(Items.IRON_INGOT, 1)), ProxyCrafterConfig.extraCosts());

        IPatternDetails offered = world.readyLoop().getAvailablePatterns().get(0);
        List<GenericStack> inputs = Stream.of(offered.getInputs()).map(input -> input.getPossibleInputs()[0]).toList();
        // The extra costs follow the pattern's own water bucket input, in config order.
        assertEquals(List.of(stack(Items.WATER_BUCKET, 1), stack(Items.REDSTONE, 2), stack(Items.IRON_INGOT, 1)), inputs);
    }

    @Test
    void theSlotCountIsKeptWithinOneToSixteen() {
        ProxyCrafterConfig.patternSlotsValue.set(20);
        assertEquals(16, new RecursivePatternProvider(TestWorld.NORTH_FACE, ModRegistries.RECURSIVE_PROXY_CRAFTER.get().defaultBlockState()).patternSlotCount());
        ProxyCrafterConfig.patternSlotsValue.set(0);
        assertEquals(1, new RecursivePatternProvider(TestWorld.NORTH_FACE, ModRegistries.RECURSIVE_PROXY_CRAFTER.get().defaultBlockState()).patternSlotCount());
        ProxyCrafterConfig.patternSlotsValue.set(9);
    }

    @Test
    void theGuideOpensThroughGuideMeOnlyWhenItIsLoaded() {
        assertFalse(GuideIntegration.openGuide(world.player, GuideIntegration.PROXY_CRAFTER_PAGE));
        // Adding the id to ModList's loaded set turns the false result true, and GuideME's proxy
        // then holds the page opened for the player.
        ModList.get().loaded.add("guideme");
        assertTrue(GuideIntegration.openGuide(world.player, GuideIntegration.PROXY_CRAFTER_PAGE));
        assertEquals(PageAnchor.page(GuideIntegration.PROXY_CRAFTER_PAGE), GuideMEProxy.instance().openPage(world.player));
        for (ResourceLocation page : List.of(GuideIntegration.INDEX_PAGE, GuideIntegration.PROXY_CRAFTER_PAGE,
                GuideIntegration.RECURSIVE_PATTERN_PAGE, GuideIntegration.CONFIG_PAGE)) {
            // Each guide page id must resolve to a classpath resource under
            // assets/<namespace>/ae2guide/<path>.
            assertNotNull(getClass().getResource("/assets/" + page.getNamespace() + "/ae2guide/" + page.getPath()), page::toString);
        }
    }
}
