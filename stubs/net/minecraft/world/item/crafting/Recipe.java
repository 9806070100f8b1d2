// Stand-in for Minecraft's Recipe: ingredients in, one result out.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<I> {
    List<Ingredient> getIngredients();

    ItemStack getResultItem(HolderLookup.Provider registries);
}
