package vallaria;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The recipe index: every recipe of the level's recipe manager plus the ones JEI handed over, keyed by KeyIds ids,
 * looked up by id and by output. A rebuild is staged and swapped in whole, and moves {@link #indexVersion()}.
 */
public final class CatalystIndex {

    /** One recipe; non-consumed inputs stay in the machine, alternatives may stand in for an input. */
    public record RecipeEntry(String uid, Map<String, Long> inputs, Map<String, Long> outputs, Set<String> nonConsumedInputs,
            Map<String, List<String>> inputAlternatives) {
    }

    private static final StagedCache<RecipeEntry> BY_ID = new StagedCache<>();
    private static final StagedCache<List<RecipeEntry>> BY_OUTPUT = new StagedCache<>();
    private static final List<RecipeEntry> EXTERNAL = new CopyOnWriteArrayList<>();
    private static final AtomicInteger VERSION = new AtomicInteger();
    private static volatile boolean warm;

    private CatalystIndex() {
    }

    public static int indexVersion() {
        return VERSION.get();
    }

    static boolean isWarm() {
        return warm;
    }

    public static synchronized void prewarm(Level level) {
        List<RecipeEntry> entries = new ArrayList<>();
        for (RecipeHolder<?> holder : level.getRecipeManager().getRecipes()) {
            RecipeEntry entry = extractOne(holder, level);
            if (entry != null) {
                entries.add(entry);
            }
        }
        entries.addAll(EXTERNAL);
        BY_ID.beginStaging();
        BY_OUTPUT.beginStaging();
        try {
            put(entries, key -> null);
        } catch (RuntimeException e) {
            BY_ID.abortStaging();
            BY_OUTPUT.abortStaging();
            throw e;
        }
        BY_ID.commitStaging();
        BY_OUTPUT.commitStaging();
        warm = true;
        VERSION.incrementAndGet();
    }

    /** Adds recipes found outside the recipe manager; they stay through later rebuilds. Returns how many were added. */
    public static synchronized int addExternalRecipes(List<RecipeEntry> entries) {
        List<RecipeEntry> added = entries.stream().filter(e -> e != null && e.uid() != null).toList();
        EXTERNAL.addAll(added);
        put(added, BY_OUTPUT::get);
        VERSION.incrementAndGet();
        return added.size();
    }

    private static void put(List<RecipeEntry> entries, Function<String, List<RecipeEntry>> current) {
        Map<String, List<RecipeEntry>> byOutput = new HashMap<>();
        for (RecipeEntry entry : entries) {
            BY_ID.put(entry.uid(), entry);
            for (String output : entry.outputs().keySet()) {
                byOutput.computeIfAbsent(output, key -> {
                    List<RecipeEntry> known = current.apply(key);
                    return known == null ? new ArrayList<>() : new ArrayList<>(known);
                }).add(entry);
            }
        }
        byOutput.forEach(BY_OUTPUT::put);
    }

    /** Recipes that make every one of the given ids (found through the first of them). */
    static List<RecipeEntry> recipesMaking(Collection<String> ids) {
        if (ids.isEmpty()) {
            return List.of();
        }
        List<RecipeEntry> candidates = BY_OUTPUT.get(ids.iterator().next());
        return candidates == null ? List.of() : candidates.stream().filter(e -> e.outputs().keySet().containsAll(ids)).toList();
    }

    /**
     * One recipe (or recipe holder) as an entry: each ingredient's first item is an input, the others its alternatives;
     * an ingredient whose item stays behind as its own remainder is not consumed. Null for anything else.
     */
    @Nullable
    public static RecipeEntry extractOne(Object raw, @Nullable Level level) {
        String uid = "";
        Object recipe = raw;
        if (raw instanceof RecipeHolder<?> holder) {
            uid = holder.id().toString();
            recipe = holder.value();
        }
        if (!(recipe instanceof Recipe<?> r)) {
            return null;
        }
        Map<String, Long> inputs = new LinkedHashMap<>();
        Set<String> nonConsumed = new LinkedHashSet<>();
        Map<String, List<String>> alternatives = new LinkedHashMap<>();
        for (Ingredient ingredient : r.getIngredients()) {
            ItemStack[] items = ingredient.getItems();
            if (items.length == 0 || items[0].isEmpty()) {
                continue;
            }
            String id = KeyIds.id(AEItemKey.of(items[0]));
            inputs.merge(id, (long) items[0].getCount(), Long::sum);
            if (items[0].getItem().getCraftingRemainingItem() == items[0].getItem()) {
                nonConsumed.add(id);
            }
            for (int i = 1; i < items.length; i++) {
                alternatives.computeIfAbsent(id, key -> new ArrayList<>()).add(KeyIds.id(AEItemKey.of(items[i])));
            }
        }
        ItemStack result = r.getResultItem(level == null ? null : level.registryAccess());
        if (inputs.isEmpty() || result == null || result.isEmpty()) {
            return null;
        }
        return new RecipeEntry(uid, inputs, Map.of(KeyIds.id(AEItemKey.of(result)), (long) result.getCount()), nonConsumed, alternatives);
    }

    /** The recipe's non-consumed inputs as keys and amounts; empty for an unknown recipe. */
    public static Map<AEKey, Long> catalystAmounts(String recipeId, Level level) {
        RecipeEntry entry = BY_ID.get(recipeId);
        if (entry == null) {
            return Map.of();
        }
        Map<AEKey, Long> out = new LinkedHashMap<>();
        for (String id : entry.nonConsumedInputs()) {
            AEKey key = itemKey(id);
            if (key != null) {
                out.put(key, entry.inputs().getOrDefault(id, 1L));
            }
        }
        return out;
    }

    @Nullable
    private static AEKey itemKey(String id) {
        ResourceLocation location = id.startsWith("item:") ? ResourceLocation.tryParse(id.substring("item:".length())) : null;
        Item item = location == null ? Items.AIR : BuiltInRegistries.ITEM.get(location);
        return item == Items.AIR ? null : AEItemKey.of(item);
    }
}
