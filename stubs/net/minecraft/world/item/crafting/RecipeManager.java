// Stand-in for Minecraft's RecipeManager: holds the recipes put into it.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public void replaceRecipes(Iterable<RecipeHolder<?>> replacement) {
        recipes.clear();
        replacement.forEach(recipes::add);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(recipes);
    }
}
