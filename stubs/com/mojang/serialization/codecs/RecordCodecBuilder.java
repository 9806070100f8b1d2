// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a compound-tag codec from getter fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

/**
 * Only a group of exactly five fields exists here, whereas DataFixerUpper's Instance.group takes
 * from one to sixteen; a field that fails to decode throws rather than giving an error DataResult.
 */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void encodeFrom(O value, CompoundTag into) {
        field.encode(getter.apply(value), into);
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
                RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d, RecordCodecBuilder<O, T5> e) {
            return new P5<>(a, b, c, d, e);
        }
    }

    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 a, T2 b, T3 c, T4 d, T5 e);
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
            RecordCodecBuilder<O, T3> c, RecordCodecBuilder<O, T4> d, RecordCodecBuilder<O, T5> e) {
        public Codec<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> constructor) {
            List<RecordCodecBuilder<O, ?>> fields = List.of(a, b, c, d, e);
            return Codec.of(value -> {
                CompoundTag tag = new CompoundTag();
                fields.forEach(f -> f.encodeFrom(value, tag));
                return tag;
            }, tag -> {
                CompoundTag t = (CompoundTag) tag;
                return constructor.apply(a.field.decode(t), b.field.decode(t), c.field.decode(t), d.field.decode(t), e.field.decode(t));
            });
        }
    }
}
