// Stand-in for JEI's IRecipeManager: categories, their recipes, and each recipe's ingredients by role.
package mezz.jei.api.recipe;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {
    IRecipeCategoriesLookup createRecipeCategoryLookup();

    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType);

    <R> Object getRecipeIngredients(IRecipeCategory<R> category, R recipe);
}
