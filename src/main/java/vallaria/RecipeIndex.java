package vallaria;

import appeng.api.stacks.GenericStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A pattern checked against the recipe index: its inputs are the stock and what it claims to make is the request. A
 * recipe matches when {@link CraftPlanner#canCraft} can meet the request from the stock with the recipe's consumed
 * inputs as per-craft extras. The index is shared by every level of the server.
 */
public record RecipeIndex(Map<String, Long> stock, Map<String, Long> request) {

    public static RecipeIndex of(List<GenericStack> inputs, List<GenericStack> primaryOutputs) {
        return new RecipeIndex(byId(inputs), byId(primaryOutputs));
    }

    private static Map<String, Long> byId(List<GenericStack> stacks) {
        Map<String, Long> out = new LinkedHashMap<>();
        for (GenericStack stack : stacks) {
            out.merge(KeyIds.id(stack.what()), stack.amount(), Long::sum);
        }
        return out;
    }

    public static boolean isIndexWarm() {
        return CatalystIndex.isWarm();
    }

    public static boolean isStepVerified(RecipeIndex query, Level level) {
        return !ProxyCrafterConfig.verifyRecipes() || findMatchingRecipeId(query, level) != null;
    }

    @Nullable
    public static String findMatchingRecipeId(RecipeIndex query, Level level) {
        for (CatalystIndex.RecipeEntry recipe : CatalystIndex.recipesMaking(query.request.keySet())) {
            if (query.runs(recipe)) {
                return recipe.uid();
            }
        }
        return null;
    }

    private boolean runs(CatalystIndex.RecipeEntry recipe) {
        Map<String, Long> consumed = new LinkedHashMap<>(recipe.inputs());
        consumed.keySet().removeAll(recipe.nonConsumedInputs());
        return CraftPlanner.canCraft(stock, request, consumed, recipe.outputs(), recipe.inputAlternatives(), recipe.nonConsumedInputs());
    }

    /** One line on why no recipe matched. */
    public static String diagnose(RecipeIndex query, Level level) {
        List<CatalystIndex.RecipeEntry> candidates = CatalystIndex.recipesMaking(query.request.keySet());
        if (candidates.isEmpty()) {
            return "no recipe makes " + query.request.keySet();
        }
        CatalystIndex.RecipeEntry first = candidates.get(0);
        return candidates.size() + " recipe(s) make " + query.request + " but none from " + query.stock + "; "
                + first.uid() + " takes " + first.inputs() + " for " + first.outputs();
    }
}
