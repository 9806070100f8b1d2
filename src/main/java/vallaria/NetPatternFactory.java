package vallaria;

import appeng.api.stacks.GenericStack;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The data component of a recursive pattern: the recipe it came from, its inputs and outputs, whether it is the net
 * pattern of a solved cycle, and the source pattern stack it can be turned back into. Equal by value.
 */
public record NetPatternFactory(String recipeId, List<GenericStack> inputs, List<GenericStack> outputs, boolean net,
        ItemStack source) {

    public static final Codec<NetPatternFactory> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("recipe_id", "").forGetter(NetPatternFactory::recipeId),
            GenericStack.CODEC.listOf().fieldOf("inputs").forGetter(NetPatternFactory::inputs),
            GenericStack.CODEC.listOf().fieldOf("outputs").forGetter(NetPatternFactory::outputs),
            Codec.BOOL.optionalFieldOf("net", false).forGetter(NetPatternFactory::net),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("source", ItemStack.EMPTY).forGetter(NetPatternFactory::source))
            .apply(instance, NetPatternFactory::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, NetPatternFactory> STREAM_CODEC = StreamCodec.ofMember(
            NetPatternFactory::write, NetPatternFactory::read);

    public NetPatternFactory {
        recipeId = recipeId == null ? "" : recipeId;
        inputs = List.copyOf(inputs);
        outputs = List.copyOf(outputs);
        source = source == null ? ItemStack.EMPTY : source;
    }

    /** The net pattern of a solved cycle: what one run of the loop takes and gives. */
    public static NetPatternFactory netOf(List<GenericStack> inputs, List<GenericStack> outputs) {
        return new NetPatternFactory("", inputs, outputs, true, ItemStack.EMPTY);
    }

    /** A pattern must give something; a loop that needs nothing from outside has no inputs. */
    public boolean isValid() {
        return !outputs.isEmpty();
    }

    public boolean canRestoreSource() {
        return !source.isEmpty();
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(recipeId);
        writeStacks(buf, inputs);
        writeStacks(buf, outputs);
        buf.writeBoolean(net);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, source);
    }

    private static NetPatternFactory read(RegistryFriendlyByteBuf buf) {
        return new NetPatternFactory(buf.readUtf(), readStacks(buf), readStacks(buf), buf.readBoolean(),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
    }

    static void writeStacks(RegistryFriendlyByteBuf buf, List<GenericStack> stacks) {
        buf.writeVarInt(stacks.size());
        for (GenericStack stack : stacks) {
            GenericStack.STREAM_CODEC.encode(buf, stack);
        }
    }

    static List<GenericStack> readStacks(RegistryFriendlyByteBuf buf) {
        List<GenericStack> stacks = new ArrayList<>();
        for (int i = buf.readVarInt(); i > 0; i--) {
            stacks.add(GenericStack.STREAM_CODEC.decode(buf));
        }
        return stacks;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NetPatternFactory other && net == other.net && recipeId.equals(other.recipeId)
                && inputs.equals(other.inputs) && outputs.equals(other.outputs) && ItemStack.matches(source, other.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(recipeId, inputs, outputs, net);
    }
}
