// Stand-in for AE2's AEItemKey: an item with its components, without a count.
package appeng.api.stacks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class AEItemKey extends AEKey {
    private final Item item;
    private final Map<DataComponentType<?>, Object> components;

    private AEItemKey(Item item, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.components = Map.copyOf(components);
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static AEItemKey of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        // Copies every component the stack reports, the item's defaults included, while AE2's own
        // key keeps only the stack's component patch against those defaults.
        DataComponentMap map = stack.getComponents();
        Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        for (DataComponentType<?> type : map.keySet()) {
            components.put(type, map.get(type));
        }
        return new AEItemKey(stack.getItem(), components);
    }

    static AEKey fromTag(CompoundTag tag) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))));
        stack.applyComponents(new DataComponentMap(ItemStack.loadComponents(tag.getCompound("components"))));
        return of(stack);
    }

    public Item getItem() {
        return item;
    }

    public ItemStack toStack() {
        ItemStack stack = new ItemStack(item);
        stack.applyComponents(new DataComponentMap(components));
        return stack;
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.items();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(item);
    }

    @Override
    public Component getDisplayName() {
        return toStack().getDisplayName();
    }

    @Override
    protected void writeTag(CompoundTag tag) {
        tag.putString("id", getId().toString());
        tag.put("components", ItemStack.saveComponents(components));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey k && k.item == item && k.components.equals(components);
    }

    @Override
    public int hashCode() {
        return item.hashCode() * 31 + components.hashCode();
    }
}
