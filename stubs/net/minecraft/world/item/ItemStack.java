// Stand-in for Minecraft's ItemStack: an item, a count and typed components, saved to NBT through the component codecs.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(s -> s.isEmpty() ? new CompoundTag() : s.save(null),
            t -> parse(null, t).orElse(EMPTY));
    /**
     * Sends the stack's NBT form; Minecraft's sends a VarInt count, the item id and the component
     * patch, with count 0 alone for an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.ofMember(
            (s, buf) -> buf.writeNbt(OPTIONAL_CODEC.encode(s)), buf -> OPTIONAL_CODEC.decode(buf.readNbt()));

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<? super T> type, T value) {
        components.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        components.remove(type);
    }

    /**
     * Holds only components set on this stack; Minecraft's map also includes the item's default
     * components.
     */
    public DataComponentMap getComponents() {
        return new DataComponentMap(components);
    }

    public void applyComponents(DataComponentMap map) {
        for (DataComponentType<?> type : map.keySet()) {
            components.put(type, map.get(type));
        }
    }

    /**
     * Gives the bare translated name; Minecraft wraps it in square brackets with a hover showing
     * the stack.
     */
    public Component getDisplayName() {
        return Component.translatable(getItem().getDescriptionId());
    }

    /**
     * An empty stack is saved with the air id; Minecraft's save throws for an empty stack.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", count);
        tag.put("components", saveComponents(components));
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        CompoundTag c = (CompoundTag) tag;
        if (!c.contains("id")) {
            return Optional.empty();
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(c.getString("id"))), c.getInt("count"));
        stack.components.putAll(loadComponents(c.getCompound("components")));
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    /** Encodes each persistent component with its codec under the component type's registry id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag saveComponents(Map<DataComponentType<?>, Object> components) {
        CompoundTag tag = new CompoundTag();
        components.forEach((type, value) -> {
            if (type.codec() != null) {
                tag.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), ((Codec) type.codec()).encode(value));
            }
        });
        return tag;
    }

    public static Map<DataComponentType<?>, Object> loadComponents(CompoundTag tag) {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
        for (String key : tag.getAllKeys()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
            if (type != null) {
                out.put(type, type.codec().decode(tag.get(key)));
            }
        }
        return out;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.isEmpty() && b.isEmpty()
                || a.getItem() == b.getItem() && a.getCount() == b.getCount() && Objects.equals(a.components, b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
