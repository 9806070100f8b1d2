/*
 * Declares the mod's deferred registers for one data component type and one item, and attaches
 * them to the mod event bus in register. The component stores a NetPatternFactory on an item
 * stack, saved with the stack and synced to clients; the item is a single-stack pattern whose
 * tooltip reads that component. The helper methods choose which item carries a runtime pattern
 * definition, preferring the AE2 blank pattern when the registry lookup finds it and falling back
 * to the mod's own item.
 */
package vallaria;

import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 集中的 DeferredRegister 设置：数据组件与物品。 */
public final class ModRegistry {

    /** 数据组件类型注册表。 */
    static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS = DeferredRegister.create(
            Registries.DATA_COMPONENT_TYPE, "vallaria");

    /** 物品注册表。 */
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vallaria");

    /**
     * 样板栈运行时数据：{@link NetPatternFactory} 记录。
     * 持久化并同步到客户端。
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<NetPatternFactory>> RECURSIVE_PATTERN_DATA = DATA_COMPONENTS
            .register("recursive_pattern_data",
                    () -> DataComponentType.<NetPatternFactory>builder()
                            .persistent(NetPatternFactory.CODEC)
                            .networkSynchronized(NetPatternFactory.STREAM_CODEC)
                            .build());

    /**
     * Limited to stacks of one; its tooltip is built by RecursivePatternItem below.
     */
    public static final DeferredItem<RecursivePatternItem> RECURSIVE_PATTERN = ITEMS
            .register("recursive_pattern", () -> new RecursivePatternItem(new Item.Properties().stacksTo(1)));

    private ModRegistry() {
    }

    /**
     * Must be called with the mod event bus before registration runs, otherwise the holders
     * declared above stay unbound.
     */
    public static void register(IEventBus bus) {
        DATA_COMPONENTS.register(bus);
        ITEMS.register(bus);
    }

    /**
     * AE2 的空白样板物品；未注册、为空气或查找出错时返回 null。
     */
    public static Item ae2BlankPattern() {
        // The lookup is wrapped so any failure yields null; an unknown id resolves to air in the
        // item registry, which is also mapped to null.
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", "blank_pattern"));
            return (item == null || item == Items.AIR) ? null : item;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 样板定义所用物品：优先 AE2 空白样板，否则退回本模组的递归样板物品。
     */
    public static Item runtimeDefinitionItem() {
        // Re-queried on every call, so callers get AE2's item whenever it is registered.
        Item ae2Blank = ae2BlankPattern();
        return ae2Blank != null ? ae2Blank : RECURSIVE_PATTERN.get();
    }

    /** 物品栈是否带有递归样板数据。 */
    public static boolean isRuntimeGhost(ItemStack stack) {
        // Checks only for the attached data, not which item carries it.
        return stack != null && !stack.isEmpty() && ItemDataHelper.get(stack) != null;
    }

    /** 等同于 {@link #runtimeDefinitionItem()}。 */
    public static Item recursivePatternItem() {
        // A second name for the same choice; both resolve the item on every call.
        return runtimeDefinitionItem();
    }

    /** 递归样板物品：提示中列出配方 ID 与输入 / 输出。 */
    public static final class RecursivePatternItem extends Item {

        public RecursivePatternItem(Properties properties) {
            super(properties);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                TooltipFlag flag) {
            // Order of lines: runtime label, then either the empty notice and stop, or the recipe
            // id when present followed by the input and output sections.
            tooltip.add(Component.translatable("item.vallaria.recursive_pattern.runtime")
                    .withStyle(ChatFormatting.DARK_GRAY));

            NetPatternFactory data = ItemDataHelper.get(stack);
            if (data == null || !data.isValid()) {
                tooltip.add(Component.translatable("item.vallaria.recursive_pattern.empty")
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            if (data.recipeId() != null && !data.recipeId().isEmpty()) {
                tooltip.add(Component.translatable("item.vallaria.recursive_pattern.recipe_id", data.recipeId())
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
            addIoLines(tooltip, "item.vallaria.recursive_pattern.io_in", data.inputs(), ChatFormatting.RED);
            addIoLines(tooltip, "item.vallaria.recursive_pattern.io_out", data.outputs(), ChatFormatting.GREEN);
        }

        static void addIoLines(List<Component> tooltip, String titleKey, List<GenericStack> stacks,
                ChatFormatting titleColor) {
            tooltip.add(Component.translatable(titleKey).withStyle(titleColor));
            // An empty list still prints its title followed by a none line; the list itself must
            // not be null.
            if (stacks.isEmpty()) {
                tooltip.add(Component.translatable("item.vallaria.recursive_pattern.io_none")
                        .withStyle(ChatFormatting.DARK_GRAY));
                return;
            }
            for (GenericStack stack : stacks) {
                Component name = stack.what().getDisplayName();
                // Amounts go through AmountFormat, e.g. 3 items show as ×3 and 500 mB of fluid as
                // 0.5B.
                String amount = AmountFormat.format(stack.what(), stack.amount());
                tooltip.add(Component.literal("  ")
                        .append(name.copy().withStyle(ChatFormatting.GRAY))
                        .append(Component.literal(" " + amount).withStyle(ChatFormatting.DARK_GRAY)));
            }
        }
    }
}
