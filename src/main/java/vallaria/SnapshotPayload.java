/*
 * Carries the crafter state an open menu shows from server to client. The of factory reads it from
 * a provider, and write and read form the one codec used both in the menu's opening buffer and in
 * each refresh packet, so the two must keep the same field order. Record equality over all fields
 * is what lets the menu skip sending an unchanged snapshot.
 */
package vallaria;

import appeng.api.stacks.GenericStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * What an open {@link RecursionMenu} shows of its crafter. The same encoding fills the menu's opening buffer and the
 * payload sent on each refresh.
 */
public record SnapshotPayload(int containerId, int statusOrdinal, boolean seedsReady, Map<String, Long> seeds,
        List<GenericStack> netInputs, List<GenericStack> netOutputs, int rejectOrdinal, boolean powerWaiting)
        implements CustomPacketPayload {

    public static final Type<SnapshotPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vallaria", "snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SnapshotPayload> STREAM_CODEC = StreamCodec.ofMember(
            SnapshotPayload::write, SnapshotPayload::read);

    static SnapshotPayload of(int containerId, RecursivePatternProvider provider) {
        return new SnapshotPayload(containerId, provider.displayStatus().ordinal(), provider.seedsReady(), provider.seedAmounts(),
                provider.netInputs(), provider.netOutputs(), provider.lastReject().ordinalSafe(), provider.isPowerWaiting());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeVarInt(statusOrdinal);
        buf.writeBoolean(seedsReady);
        // Seeds go as a count, then id and amount pairs. The reader counts back down into a
        // LinkedHashMap, so their order survives.
        buf.writeVarInt(seeds.size());
        seeds.forEach((id, amount) -> buf.writeUtf(id).writeLong(amount));
        NetPatternFactory.writeStacks(buf, netInputs);
        NetPatternFactory.writeStacks(buf, netOutputs);
        buf.writeVarInt(rejectOrdinal);
        buf.writeBoolean(powerWaiting);
    }

    private static SnapshotPayload read(RegistryFriendlyByteBuf buf) {
        int containerId = buf.readVarInt();
        int statusOrdinal = buf.readVarInt();
        boolean seedsReady = buf.readBoolean();
        Map<String, Long> seeds = new LinkedHashMap<>();
        for (int i = buf.readVarInt(); i > 0; i--) {
            seeds.put(buf.readUtf(), buf.readLong());
        }
        // Java evaluates these arguments left to right, so netInputs is read before netOutputs and
        // the reject ordinal before the power flag, matching the order write used.
        return new SnapshotPayload(containerId, statusOrdinal, seedsReady, seeds, NetPatternFactory.readStacks(buf),
                NetPatternFactory.readStacks(buf), buf.readVarInt(), buf.readBoolean());
    }

    @Override
    public Type<SnapshotPayload> type() {
        return TYPE;
    }
}
