/*
 * Feeds recipes shown in JEI into CatalystIndex once the JEI runtime is available. Every recipe of
 * every category, hidden ones included, goes through buildRecipe, which first reads ingredients by
 * role through reflection on the JEI API and otherwise falls back to CatalystIndex.extractOne.
 * Built entries are gathered into one list and handed to CatalystIndex.addExternalRecipes in a
 * single call. Failures are swallowed at each level so one odd recipe or category cannot stop the
 * harvest.
 */
package com.vallaria.compat;

import vallaria.CatalystIndex;
import vallaria.KeyIds;

import appeng.api.stacks.AEItemKey;

import com.vallaria.VallaRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class JeiRecipeHarvester implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath(VallaRia.MOD_ID, "jei_harvester");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // An error escaping the harvest is logged only at debug level, and nothing is logged when
        // zero recipes are added.
        try {
            int added = harvest(runtime);
            if (added > 0) {
                VallaRia.LOGGER.info("[VallaRia][verify] JEI harvest extra recipes={}", added);
            }
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][verify] JEI harvest failed", t);
        }
    }

    private static int harvest(IJeiRuntime runtime) {
        IRecipeManager rm = runtime.getRecipeManager();
        List<CatalystIndex.RecipeEntry> entries = new ArrayList<>();
        // Counts built entries across all categories and doubles as the index in each uid, which
        // keeps uids distinct within one harvest.
        int added = 0;
        List<? extends IRecipeCategory<?>> categories = rm.createRecipeCategoryLookup().includeHidden().get().toList();
        for (IRecipeCategory<?> c : categories) {
            if (c == null) continue;
            try {
                // If one recipe of a type throws, the rest of that category is skipped but later
                // categories are still read.
                for (Object raw : rm.createRecipeLookup(c.getRecipeType()).includeHidden().get().toList()) {
                    if (raw == null) continue;
                    CatalystIndex.RecipeEntry e = buildRecipe(rm, c, raw, added);
                    if (e != null) { entries.add(e); added++; }
                }
            } catch (Throwable ignored) { /* one bad recipe type shouldn't stop the rest */ }
        }
        // The count returned by addExternalRecipes, not the local counter, is what the caller
        // logs.
        return CatalystIndex.addExternalRecipes(entries);
    }

    /**
     * Build a best-effort index entry from one JEI recipe object. Uses
     * IRecipeManager.getRecipeIngredients first; falls back to
     * CatalystIndex.extractOne.
     */
    private static CatalystIndex.RecipeEntry buildRecipe(IRecipeManager rm, IRecipeCategory<?> cat, Object raw, int idx) {
        // Example: the third entry built overall (idx 2), in a category whose type uid is
        // minecraft:crafting, gets vallaria:jei/minecraft_crafting/2.
        String uid = "vallaria:jei/" + cat.getRecipeType().getUid().toString().replace(':', '_') + "/" + idx;
        // Path A: official IRecipeManager.getRecipeIngredients
        try {
            // Looked up by reflection, so a JEI build without this method throws here and control
            // drops to Path B instead of failing to link.
            Object ingredients = IRecipeManager.class.getMethod("getRecipeIngredients",
                    IRecipeCategory.class, Object.class).invoke(rm, cat, raw);
            if (ingredients != null) {
                Map<String, Long> inputs = new LinkedHashMap<>();
                Map<String, Long> outputs = new LinkedHashMap<>();
                LinkedHashSet<String> nonConsumed = new LinkedHashSet<>();
                collectIngredients(ingredients, "INPUT", inputs, null);
                collectIngredients(ingredients, "OUTPUT", outputs, null);
                // Catalysts are merged into the inputs and also recorded as non-consumed, so the
                // entry requires them without using them up.
                collectIngredients(ingredients, "CATALYST", inputs, nonConsumed);
                // An entry needs at least one input and one output, otherwise Path B is tried.
                if (!inputs.isEmpty() && !outputs.isEmpty())
                    return new CatalystIndex.RecipeEntry(uid, inputs, outputs, nonConsumed, Map.of());
            }
        } catch (Throwable ignored) { }
        // Path B: CatalystIndex extractor
        try {
            CatalystIndex.RecipeEntry e = CatalystIndex.extractOne(raw, null);
            if (e == null || e.inputs() == null || e.inputs().isEmpty()) return null;
            if (e.outputs() == null || e.outputs().isEmpty()) return null;
            // Keeps the extracted ingredients and alternatives but replaces the extractor's uid
            // with the JEI-based one.
            return new CatalystIndex.RecipeEntry(uid, e.inputs(), e.outputs(), e.nonConsumedInputs(), e.inputAlternatives());
        } catch (Throwable ignored) { }
        return null;
    }

    /** Reflectively read ITypedIngredient list for the given role and merge into target map. */
    private static void collectIngredients(Object ingredients, String roleName,
                                           Map<String, Long> target,
                                           LinkedHashSet<String> catalysisSink) {
        // Any reflection or lookup failure ends collection for this role silently, keeping
        // whatever was already merged into the target.
        try {
            Class<?> roleCls = Class.forName("mezz.jei.api.recipe.RecipeIngredientRole");
            Object role = roleCls.getField(roleName).get(null);
            Object listObj = ingredients.getClass().getMethod("getIngredients", roleCls).invoke(ingredients, role);
            if (!(listObj instanceof List<?> list)) return;
            for (Object ti : list) {
                Object stack = ti.getClass().getMethod("getIngredient").invoke(ti);
                // Only non-empty ItemStacks with an id from KeyIds are kept; other ingredient
                // types are skipped.
                if (!(stack instanceof ItemStack is) || is.isEmpty()) continue;
                String id = KeyIds.id(AEItemKey.of(is));
                if (id == null) continue;
                // Counts below one become one, and repeats add up: two slots each holding one of
                // the same item yield 2 for that id.
                long amt = Math.max(1, is.getCount());
                target.merge(id, amt, Long::sum);
                if (catalysisSink != null) catalysisSink.add(id);
            }
        } catch (Throwable ignored) { /* JEI shape drift — skip silently */ }
    }
}
