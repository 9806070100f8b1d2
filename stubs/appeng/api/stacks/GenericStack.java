// Stand-in for AE2's GenericStack: a key with an amount.
package appeng.api.stacks;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record GenericStack(AEKey what, long amount) {
    public static final Codec<GenericStack> CODEC = Codec.of(stack -> {
        CompoundTag tag = stack.what().toTagGeneric(null);
        tag.putLong("#", stack.amount());
        return tag;
    }, tag -> new GenericStack(AEKey.fromTagGeneric(null, (CompoundTag) tag), ((CompoundTag) tag).getLong("#")));
    public static final StreamCodec<RegistryFriendlyByteBuf, GenericStack> STREAM_CODEC = StreamCodec.ofMember(
            (stack, buf) -> buf.writeNbt(CODEC.encode(stack)), buf -> CODEC.decode(buf.readNbt()));
}
