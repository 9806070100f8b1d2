/*
 * Checks that the loaded mod is wired into the host. The first test confirms that the block, block
 * entity type and menu are all registered under one id. It also checks the creative tab's size,
 * the snapshot payload registration, the grid-node capability lookup and decoding of a recursive
 * pattern item. The second test posts the server-starting event and polls until the recipe index
 * can match a gravel-to-flint recipe. It then checks the greeting sent on login.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.stack;

import appeng.api.AECapabilities;
import appeng.api.crafting.PatternDetailsHelper;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void hostLoadsTheModAndItsHooksAnswer() {
        TestWorld world = new TestWorld();
        ResourceLocation crafterId = ResourceLocation.fromNamespaceAndPath("vallaria", "recursive_proxy_crafter");
        // All three registries use the same id, vallaria:recursive_proxy_crafter, so each lookup
        // must return the very object held in the mod's registries.
        assertSame(ModRegistries.RECURSIVE_PROXY_CRAFTER.get(), BuiltInRegistries.BLOCK.get(crafterId));
        assertSame(ModRegistries.RECURSIVE_PROXY_CRAFTER_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(crafterId));
        assertSame(ModRegistries.RECURSIVE_PROXY_CRAFTER_MENU.get(), BuiltInRegistries.MENU.get(crafterId));
        // The mod's tab must list exactly two display items.
        assertEquals(2, ModRegistries.MOD_TAB.get().getDisplayItems().size());
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(SnapshotPayload.TYPE));

        RecursivePatternProvider crafter = world.build();
        // The capability query at the crafter's position must return the crafter block entity
        // itself.
        assertSame(crafter, world.level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, TestWorld.NORTH_FACE, null));

        ItemStack recursive = new ItemStack(ModRegistry.RECURSIVE_PATTERN.get());
        ItemDataHelper.set(recursive, NetPatternFactory.netOf(List.of(stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.FLINT, 1))));
        // Decoding goes through the helper's decoder list, so this only passes if the mod has
        // registered a decoder that handles its recursive pattern item.
        assertTrue(PatternDetailsHelper.decodePattern(recursive, world.level) instanceof RecursivePatternDetails);
    }

    @Test
    void serverStartWarmsTheRecipeIndexAndLoginGreets() throws InterruptedException {
        TestWorld world = new TestWorld();
        // The recipe manager's recipes are replaced by a single shapeless recipe, with one gravel
        // giving one flint.
        world.level.getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(ResourceLocation.withDefaultNamespace("flint"),
                new ShapelessRecipe(new ItemStack(Items.FLINT), List.of(Ingredient.of(Items.GRAVEL))))));
        RecipeIndex query = RecipeIndex.of(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.FLINT, 1)));
        // Before the server starts, the index finds no match even though the recipe manager
        // already holds the recipe.
        assertNull(RecipeIndex.findMatchingRecipeId(query, world.level));

        NeoForge.EVENT_BUS.post(new ServerStartingEvent(world.server));
        // The index fills off the test thread, so the loop polls up to 500 times, 5 ms apart, for
        // about 2.5 seconds before the final assertion.
        for (int i = 0; i < 500 && RecipeIndex.findMatchingRecipeId(query, world.level) == null; i++) {
            Thread.sleep(5);
        }
        assertEquals("minecraft:flint", RecipeIndex.findMatchingRecipeId(query, world.level));

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(world.player));
        // The greeting must be the first message the player has received.
        assertNotNull(world.player.messages.get(0));
        assertTrue(world.player.messages.get(0).getString().startsWith("VallaRia loaded"));
    }
}
