// Stand-in for DataFixerUpper's Codec: encodes a value to an NBT tag and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Unlike DataFixerUpper's Codec, which works through DynamicOps and returns failures as a
 * DataResult, this stub maps to NBT tags, so a tag of the wrong type can throw ClassCastException.
 */
public interface Codec<A> {
    Codec<String> STRING = of(StringTag::new, Tag::getAsString);
    Codec<Boolean> BOOL = of(b -> new NumericTag(Tag.TAG_BYTE, b ? 1 : 0), t -> ((NumericTag) t).getAsLong() != 0);
    Codec<Long> LONG = of(l -> new NumericTag(Tag.TAG_LONG, l), t -> ((NumericTag) t).getAsLong());

    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            ListTag out = new ListTag();
            for (A a : list) {
                out.add(encode(a));
            }
            return out;
        }, tag -> {
            List<A> out = new ArrayList<>();
            for (Tag t : (ListTag) tag) {
                out.add(decode(t));
            }
            return List.copyOf(out);
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encode(from.apply(s)), t -> to.apply(decode(t)));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, defaultValue);
    }
}
