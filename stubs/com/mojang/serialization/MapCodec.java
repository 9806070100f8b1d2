// Stand-in for DataFixerUpper's MapCodec: one named field of a compound tag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;

/**
 * A missing field without a default throws IllegalArgumentException here, where DataFixerUpper's
 * MapCodec returns an error DataResult; a null default counts as none.
 */
public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.defaultValue = defaultValue;
    }

    /** A field that stores nothing and always decodes to the supplied value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>(null, Codec.of(a -> new CompoundTag(), t -> value.get()), null);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public void encode(A value, CompoundTag into) {
        if (name != null && value != null) {
            into.put(name, codec.encode(value));
        }
    }

    public A decode(CompoundTag from) {
        if (name == null) {
            return codec.decode(from);
        }
        if (!from.contains(name)) {
            if (defaultValue == null) {
                throw new IllegalArgumentException("missing field " + name);
            }
            return defaultValue;
        }
        return codec.decode(from.get(name));
    }
}
