// Stand-in for Minecraft's CustomData: a compound tag carried as an item component.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final Codec<CustomData> CODEC = Codec.of(d -> d.tag, t -> new CustomData((CompoundTag) t));
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag);
    }

    public CompoundTag copyTag() {
        return tag;
    }
}
