// Stand-in for JEI's IRecipeCategoriesLookup.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

import mezz.jei.api.recipe.category.IRecipeCategory;

/**
 * Lacks JEI's limitTypes and limitFocus.
 */
public interface IRecipeCategoriesLookup {
    IRecipeCategoriesLookup includeHidden();

    Stream<IRecipeCategory<?>> get();
}
