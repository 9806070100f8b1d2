/*
 * Checks that patterns are verified against recipes: vanilla recipes in the level's recipe manager
 * and JEI recipes gathered by JeiRecipeHarvester, with ingredient amounts and output counts
 * compared. diagnose explains why nothing matched, and catalysts, items left behind after
 * crafting, become required seeds. worldWith swaps in the given recipes and prewarms CatalystIndex
 * from them before any crafter is built.
 */
package vallaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vallaria.TestWorld.pattern;
import static vallaria.TestWorld.stack;

import vallaria.CraftingStatuses.SolveStatus;
import vallaria.RecursivePatternProvider.RejectReason;

import com.vallaria.compat.JeiRecipeHarvester;

import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.JeiRuntime;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.junit.jupiter.api.Test;

class RecipeVerificationTest {
    /** A tool-like item that stays in the grid after crafting: a catalyst. */
    private static final Item CATALYST = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("test", "catalyst"),
            new Item(new Item.Properties()) {
                @Override
                public Item getCraftingRemainingItem() {
                    return this;
                }
            });

    private static TestWorld worldWith(RecipeHolder<?>... recipes) {
        TestWorld world = new TestWorld();
        // Replaces every recipe, so only the ones listed exist.
        world.level.getRecipeManager().replaceRecipes(List.of(recipes));
        CatalystIndex.prewarm(world.level);
        return world;
    }

    private static RecipeHolder<?> recipe(String id, ItemStack result, Ingredient... ingredients) {
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", id), new ShapelessRecipe(result, List.of(ingredients)));
    }

    @Test
    void aPatternIsAcceptedOnlyWhenAKnownRecipeRunsIt() {
        // Shapeless: one slot of iron ore and one of iron ore or redstone, making 3 ingots.
        TestWorld world = worldWith(recipe("smelt", new ItemStack(Items.IRON_INGOT, 3),
                Ingredient.of(Items.IRON_ORE), Ingredient.of(Items.IRON_ORE, Items.REDSTONE)));
        RecursivePatternProvider crafter = world.build();

        // Two iron ore fills both slots and is accepted; two redstone is accepted as well.
        assertEquals(RejectReason.NONE, crafter.checkPatternInsert(0, pattern(List.of(stack(Items.IRON_ORE, 2)), List.of(stack(Items.IRON_INGOT, 3)))));
        assertEquals(RejectReason.NONE, crafter.checkPatternInsert(0,
                pattern(List.of(stack(Items.REDSTONE, 2)), List.of(stack(Items.IRON_INGOT, 3)))));
        // One ore is too few, and 4 ingots are more than the recipe's 3.
        assertEquals(RejectReason.INVALID_IO, crafter.checkPatternInsert(0, pattern(List.of(stack(Items.IRON_ORE, 1)), List.of(stack(Items.IRON_INGOT, 3)))));
        assertEquals(RejectReason.INVALID_IO, crafter.checkPatternInsert(0, pattern(List.of(stack(Items.IRON_ORE, 2)), List.of(stack(Items.IRON_INGOT, 4)))));
    }

    @Test
    void diagnoseSaysWhyNoRecipeMatched() {
        TestWorld world = worldWith(recipe("smelt", new ItemStack(Items.IRON_INGOT, 3), Ingredient.of(Items.IRON_ORE), Ingredient.of(Items.IRON_ORE)));
        // One ore against a recipe that takes two.
        RecipeIndex tooFew = RecipeIndex.of(List.of(stack(Items.IRON_ORE, 1)), List.of(stack(Items.IRON_INGOT, 3)));
        assertNull(RecipeIndex.findMatchingRecipeId(tooFew, world.level));
        // diagnose names the recipe with its total demand, 2 iron ore; when no recipe makes the
        // output, it says that instead.
        assertTrue(RecipeIndex.diagnose(tooFew, world.level).contains("test:smelt takes {item:minecraft:iron_ore=2}"));
        RecipeIndex unknown = RecipeIndex.of(List.of(stack(Items.IRON_ORE, 1)), List.of(stack(Items.FLINT, 1)));
        assertEquals("no recipe makes [item:minecraft:flint]", RecipeIndex.diagnose(unknown, world.level));
    }

    @Test
    void aRecipeCatalystBecomesARequiredSeed() {
        // Washing cobblestone with water and the catalyst makes gravel.
        TestWorld world = worldWith(recipe("wash", new ItemStack(Items.GRAVEL), Ingredient.of(Items.COBBLESTONE), Ingredient.of(Items.WATER_BUCKET),
                Ingredient.of(CATALYST)));
        RecursivePatternProvider crafter = world.build();
        // The pattern leaves out the catalyst yet is accepted; once the loop is ready the catalyst
        // is a required seed with count 1.
        world.insert(crafter, 0, pattern(List.of(stack(Items.COBBLESTONE, 1), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))));
        world.insert(crafter, 1, TestWorld.verified(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1))));
        assertEquals(SolveStatus.READY, crafter.solution().status);
        assertEquals(stack(CATALYST, 1), crafter.requiredSeeds().get("item:test:catalyst"));
    }

    @Test
    void recipesShownByJeiVerifyPatternsAndBringTheirCatalysts() {
        TestWorld world = worldWith();
        JeiRuntime jei = new JeiRuntime();
        // A JEI category named test:sifting, with one recipe turning gravel into cobblestone and
        // flint using the catalyst.
        IRecipeCategory<String> sifting = () -> new RecipeType<>(ResourceLocation.fromNamespaceAndPath("test", "sifting"), String.class);
        jei.addRecipe(sifting, "sift", Map.of(RecipeIngredientRole.INPUT, List.of(new ItemStack(Items.GRAVEL)),
                RecipeIngredientRole.OUTPUT, List.of(new ItemStack(Items.COBBLESTONE), new ItemStack(Items.FLINT)),
                RecipeIngredientRole.CATALYST, List.of(new ItemStack(CATALYST))));
        // Starting the runtime runs the harvester, which gathers the JEI recipes.
        jei.start(new JeiRecipeHarvester());

        RecursivePatternProvider crafter = world.build();
        world.insert(crafter, 0, TestWorld.verified(List.of(stack(Items.COBBLESTONE, 1), stack(Items.WATER_BUCKET, 1)), List.of(stack(Items.GRAVEL, 1))));
        // This unverified gravel pattern passes through the JEI recipe, and that recipe's catalyst
        // becomes a seed.
        world.insert(crafter, 1, pattern(List.of(stack(Items.GRAVEL, 1)), List.of(stack(Items.COBBLESTONE, 1), stack(Items.FLINT, 1))));
        assertEquals(SolveStatus.READY, crafter.solution().status);
        assertEquals(stack(CATALYST, 1), crafter.requiredSeeds().get("item:test:catalyst"));
    }
}
