// Stand-in for JEI itself: holds categories, recipes and their ingredients by role, and hands its runtime to plug-ins.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.IRecipeCategoriesLookup;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.world.item.ItemStack;

public final class JeiRuntime implements IJeiRuntime, IRecipeManager {
    private final Map<IRecipeCategory<?>, Map<Object, RecipeIngredients>> recipes = new LinkedHashMap<>();

    public <R> void addRecipe(IRecipeCategory<R> category, R recipe, Map<RecipeIngredientRole, List<ItemStack>> ingredients) {
        Map<RecipeIngredientRole, List<TypedIngredient>> byRole = new LinkedHashMap<>();
        ingredients.forEach((role, stacks) -> byRole.put(role, stacks.stream().map(TypedIngredient::new).toList()));
        recipes.computeIfAbsent(category, c -> new LinkedHashMap<>()).put(recipe, new RecipeIngredients(byRole));
    }

    public void start(IModPlugin plugin) {
        plugin.onRuntimeAvailable(this);
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public IRecipeCategoriesLookup createRecipeCategoryLookup() {
        // Nothing can be hidden in this stub, so includeHidden returns the same lookup and every
        // category that has a recipe is listed; in JEI it also brings in hidden categories.
        return new IRecipeCategoriesLookup() {
            @Override
            public IRecipeCategoriesLookup includeHidden() {
                return this;
            }

            @Override
            public Stream<IRecipeCategory<?>> get() {
                return new ArrayList<>(recipes.keySet()).stream();
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType) {
        // As with categories, includeHidden changes nothing here, while in JEI it adds recipes
        // that are hidden.
        return new IRecipeLookup<>() {
            @Override
            public IRecipeLookup<R> includeHidden() {
                return this;
            }

            @Override
            public Stream<R> get() {
                return recipes.entrySet().stream().filter(e -> e.getKey().getRecipeType().equals(recipeType))
                        .flatMap(e -> e.getValue().keySet().stream()).map(r -> (R) r);
            }
        };
    }

    @Override
    public <R> Object getRecipeIngredients(IRecipeCategory<R> category, R recipe) {
        return recipes.getOrDefault(category, Map.of()).get(recipe);
    }

    public record RecipeIngredients(Map<RecipeIngredientRole, List<TypedIngredient>> byRole) {
        public List<TypedIngredient> getIngredients(RecipeIngredientRole role) {
            return byRole.getOrDefault(role, List.of());
        }
    }

    public record TypedIngredient(ItemStack getIngredient) {
    }
}
