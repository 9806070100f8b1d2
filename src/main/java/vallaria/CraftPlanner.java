/*
 * Decides whether one craft request can be met from a stock snapshot, without touching the game.
 * Every canCraft overload ends in the six-argument one. That method normalizes the keys in all
 * maps, chooses between comparing every key or only "item:" keys, and passes the result to
 * canFulfill. canFulfill works out how many craft iterations the request needs, then checks
 * virtual resources and scaled extras against stock, with hasStock trying substitute keys. All
 * methods are static and share no state, so callers need no call order.
 */
package vallaria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Feasibility check for a single craft, independent of Minecraft.
 *
 * <p>Keys are encoded strings such as "item:...", "fluid:..." or "chem:..."; a
 * "type:..." key carrying a "chemical:" marker is normalized to "chem:...". Keys
 * missing from the availability map count as zero.</p>
 */
public final class CraftPlanner {
    private CraftPlanner() {
    }

    /**
     * Same as the full check with no substitute keys and no reserved keys.
     */
    public static boolean canCraft(
            Map<String, Long> availableItems,
            Map<String, Long> ingredients,
            Map<String, Long> craftExtras,
            Map<String, Long> outputs
    ) {
        return canCraft(availableItems, ingredients, craftExtras, outputs, null, null);
    }

    /**
     * Same as the full check with no reserved keys.
     */
    public static boolean canCraft(
            Map<String, Long> availableItems,
            Map<String, Long> ingredients,
            Map<String, Long> craftExtras,
            Map<String, Long> outputs,
            Map<String, List<String>> substituteKeys
    ) {
        return canCraft(availableItems, ingredients, craftExtras, outputs, substituteKeys, null);
    }

    /**
     * Full check with substitute keys. {@code reservedKeys} are normalized and passed on,
     * but do not affect the result.
     */
    public static boolean canCraft(
            Map<String, Long> availableItems,
            Map<String, Long> ingredients,
            Map<String, Long> craftExtras,
            Map<String, Long> outputs,
            Map<String, List<String>> substituteKeys,
            Set<String> reservedKeys
    ) {
        // These checks run on the raw maps, so a map whose entries are all null or non-positive
        // passes here and is rejected later by the emptiness checks further down.
        if (ingredients == null || ingredients.isEmpty() || outputs == null || outputs.isEmpty()) {
            return false;
        }

        var availableByKey = normalizeAmounts(availableItems);
        var ingredientsByKey = normalizeAmounts(ingredients);
        var craftExtrasByKey = normalizeAmounts(craftExtras);
        var outputsByKey = normalizeAmounts(outputs);
        var normalizedSubstitutes = normalizeAlternatives(substituteKeys);
        var normalizedReserved = normalizeAll(reservedKeys);

        // Only extras and outputs decide this branch; a non-item key in ingredients or
        // availability alone keeps the item-only path, where keepItemsOnly drops it.
        if (hasNonItemKey(craftExtrasByKey, outputsByKey)) {
            // Non-item keys are present: check every key as given.
            return canFulfill(
                    availableByKey, ingredientsByKey, craftExtrasByKey, outputsByKey,
                    normalizedSubstitutes, normalizedReserved);
        }

        // Only item keys are involved: compare the item entries alone.
        var itemIngredients = keepItemsOnly(ingredientsByKey);
        // keepItemsOnly can empty a non-empty ingredient map, e.g. one holding only "fluid:" keys,
        // so this returns early in that case.
        if (itemIngredients.isEmpty()) {
            return false;
        }
        return canFulfill(
                keepItemsOnly(availableByKey),
                itemIngredients,
                keepItemsOnly(craftExtrasByKey),
                keepItemsOnly(outputsByKey),
                normalizedSubstitutes,
                normalizedReserved
        );
    }

    /**
     * Normalizes every key and drops nulls; keys that normalize alike collapse into one entry, in
     * first-seen order.
     */
    private static Set<String> normalizeAll(Set<String> keys) {
        if (keys == null || keys.isEmpty()) return Set.of();
        var out = new java.util.LinkedHashSet<String>();
        for (var key : keys) {
            var normalized = normalizeId(key);
            if (normalized != null) out.add(normalized);
        }
        return out;
    }

    /**
     * Turns a "type:" key that holds "chemical:" past position zero into "chem:" plus the text
     * after the marker, e.g. "type:x/chemical:y" becomes "chem:y". Keys with a known prefix and
     * all other keys come back unchanged, and null stays null.
     */
    public static String normalizeId(String id) {
        if (id == null) return null;
        if (id.startsWith("item:") || id.startsWith("fluid:")) return id;
        if (id.startsWith("chem:")) return id;
        int marker = id.indexOf("chemical:");
        if (id.startsWith("type:") && marker > 0) {
            var suffix = id.substring(marker + "chemical:".length());
            // An empty suffix falls through, so the key is kept as given rather than becoming a
            // bare "chem:".
            if (!suffix.isEmpty()) return "chem:" + suffix;
        }
        return id;
    }

    /**
     * Skips null keys, null amounts and amounts of zero or less, and sums amounts whose keys
     * normalize alike, e.g. "chem:y"=3 and "type:x/chemical:y"=2 become "chem:y"=5.
     */
    private static Map<String, Long> normalizeAmounts(Map<String, Long> source) {
        if (source == null || source.isEmpty()) return Map.of();
        var out = new LinkedHashMap<String, Long>();
        for (var entry : source.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            out.merge(normalizeId(entry.getKey()), entry.getValue(), Long::sum);
        }
        return out;
    }

    /**
     * Each candidate is normalized, and nulls, the key itself and repeats are dropped; keys left
     * with no candidates are skipped. Lists for keys that normalize alike are joined in first-seen
     * order without repeats.
     */
    private static Map<String, List<String>> normalizeAlternatives(Map<String, List<String>> source) {
        if (source == null || source.isEmpty()) return Map.of();
        var out = new LinkedHashMap<String, List<String>>();
        for (var entry : source.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            var key = normalizeId(entry.getKey());
            var values = new ArrayList<String>(entry.getValue().size());
            for (var candidate : entry.getValue()) {
                var normalized = normalizeId(candidate);
                if (normalized == null || normalized.equals(key) || values.contains(normalized)) continue;
                values.add(normalized);
            }
            if (values.isEmpty()) continue;
            out.merge(key, values, (left, right) -> {
                var merged = new ArrayList<>(left);
                for (var item : right) {
                    if (!merged.contains(item)) merged.add(item);
                }
                return merged;
            });
        }
        return out;
    }

    /**
     * One key without the "item:" prefix in either map is enough.
     */
    private static boolean hasNonItemKey(Map<String, Long> extras, Map<String, Long> outputs) {
        for (var key : outputs.keySet()) if (!isItem(key)) return true;
        for (var key : extras.keySet()) if (!isItem(key)) return true;
        return false;
    }

    private static boolean isItem(String id) {
        return id != null && id.startsWith("item:");
    }

    private static boolean isFluid(String id) {
        return id != null && id.startsWith("fluid:");
    }

    private static boolean isVirtualItemProvider(String id) {
        return id != null && (id.contains("virtual_item_provider") || id.contains("gtmthings:virtual"));
    }

    /** Keys treated as virtual craft resources rather than consumed amounts. */
    private static boolean isVirtual(String id) {
        // These are substring tests, so they match whatever the key's prefix; && binds before ||,
        // so the null check guards only the second group.
        return isVirtualItemProvider(id) || id != null && (id.contains("nanites") || id.contains(":virtual"));
    }

    /**
     * Keys are not renormalized here; only positive "item:" entries are kept.
     */
    private static Map<String, Long> keepItemsOnly(Map<String, Long> source) {
        if (source == null || source.isEmpty()) return Map.of();
        var out = new LinkedHashMap<String, Long>();
        for (var entry : source.entrySet()) {
            if (isItem(entry.getKey()) && entry.getValue() != null && entry.getValue() > 0) {
                out.put(entry.getKey(), entry.getValue());
            }
        }
        return out;
    }

    private static boolean canFulfill(
            Map<String, Long> available,
            Map<String, Long> ingredients,
            Map<String, Long> craftExtras,
            Map<String, Long> outputs,
            Map<String, List<String>> substituteKeys,
            Set<String> reservedKeys
    ) {
        if (ingredients.isEmpty() || outputs.isEmpty()) return false;

        // How many full craft iterations the request covers, assuming the same
        // per-iteration output amount across the job.
        long craftCount = 1L;
        // Each requested key must appear among the outputs with a positive per-iteration amount.
        // The iteration count is the largest ceiling of requested over produced, e.g. requesting
        // 10 of a key that is produced 4 per iteration needs (10+3)/4 = 3 iterations.
        for (var entry : ingredients.entrySet()) {
            var output = outputs.get(entry.getKey());
            if (output == null || output <= 0L) {
                return false;
            }
            long needed = entry.getValue() <= 0L
                    ? 0L
                    : (entry.getValue() + output - 1L) / output;
            if (needed > craftCount) {
                craftCount = needed;
            }
        }
        if (craftCount < 1L) {
            craftCount = 1L;
        }

        // Confirms the chosen count covers every request, e.g. 4 × 3 = 12 ≥ 10.
        for (var entry : ingredients.entrySet()) {
            var output = outputs.get(entry.getKey());
            if (output == null || output * craftCount < entry.getValue()) {
                return false;
            }
        }

        // Every virtual craft resource needs at least one virtual unit in stock.
        long virtualExtras = 0L;
        long virtualUnits = 0L;
        // Each virtual extra key counts once whatever its amount, while virtual stock is summed
        // across keys, so two virtual extras are met by 1 unit each of two virtual keys or by 2
        // units of one.
        for (var entry : craftExtras.entrySet()) {
            if (isVirtual(entry.getKey())) virtualExtras++;
        }
        for (var entry : available.entrySet()) {
            if (isVirtual(entry.getKey())) virtualUnits += entry.getValue();
        }
        if (virtualExtras > 0L && virtualUnits < virtualExtras) return false;

        // Non-virtual extras scale with the iteration count, e.g. 2 per iteration over 3
        // iterations needs 6 in stock.
        for (var extra : craftExtras.entrySet()) {
            if (extra.getValue() == null || extra.getValue() <= 0L) continue;
            if (isVirtual(extra.getKey())) continue;
            if (!hasStock(available, extra.getKey(), extra.getValue() * craftCount, substituteKeys)) {
                return false;
            }
        }
        return true;
    }

    /** True if the key, or one of its substitutes, has at least {@code needed} in stock. */
    private static boolean hasStock(
            Map<String, Long> available,
            String key,
            long needed,
            Map<String, List<String>> substituteKeys
    ) {
        // The whole amount must come from a single key, either the original or one substitute in
        // list order; stock is never summed, so 4 of the key plus 4 of a substitute does not cover
        // 6. Missing keys count as zero.
        if (available.getOrDefault(key, 0L) >= needed) return true;
        if (substituteKeys == null) return false;
        var substitutes = substituteKeys.get(key);
        if (substitutes == null) return false;
        for (var substitute : substitutes) {
            if (available.getOrDefault(substitute, 0L) >= needed) return true;
        }
        return false;
    }
}
