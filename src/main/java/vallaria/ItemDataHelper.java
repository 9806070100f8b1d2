package vallaria;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Safe helper for Recursive Pattern data component:
 * - Avoids NPEs when ItemStack is empty
 * - Uses a consistent DataComponentType (ModRegistry.RECURSIVE_PATTERN_DATA)
 * - Centralizes set/get/remove logic in one place
 */
public final class ItemDataHelper {

    private ItemDataHelper() {
    }

    @Nullable
    public static NetPatternFactory get(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        try {
            return stack.get(ModRegistry.RECURSIVE_PATTERN_DATA.get());
        } catch (Throwable t) {
            // Defensive: never break GUI
            return null;
        }
    }

    public static void set(ItemStack stack, @Nullable NetPatternFactory value) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        try {
            if (value == null) {
                stack.remove(ModRegistry.RECURSIVE_PATTERN_DATA.get());
            } else {
                stack.set(ModRegistry.RECURSIVE_PATTERN_DATA.get(), value);
            }
        } catch (Throwable t) {
            // Defensive: never break GUI
        }
    }

    public static void clear(ItemStack stack) {
        set(stack, null);
    }
}
