package vallaria;

import appeng.api.stacks.GenericStack;

import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The crafter's menu. On the server it belongs to one provider and sends snapshots of it to its player; on the client
 * it is built from the opening buffer and then holds the last snapshot received. Its one button pulls the missing
 * seeds from ME storage.
 */
public class RecursionMenu extends AbstractContainerMenu {
    public static final int BUTTON_REPLENISH_SEEDS = 0;

    @Nullable
    private final RecursivePatternProvider provider;
    private final Player player;
    private final int patternSlots;
    private SnapshotPayload snapshot;

    public RecursionMenu(int containerId, Inventory inventory, RecursivePatternProvider provider) {
        super(ModRegistries.RECURSIVE_PROXY_CRAFTER_MENU.get(), containerId);
        this.provider = provider;
        this.player = inventory.player;
        this.patternSlots = provider.patternSlotCount();
        this.snapshot = SnapshotPayload.of(containerId, provider);
    }

    /** Client side: the buffer holds the block position, the slot count, then the snapshot. */
    public RecursionMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        super(ModRegistries.RECURSIVE_PROXY_CRAFTER_MENU.get(), containerId);
        this.provider = null;
        this.player = inventory.player;
        buffer.readBlockPos();
        this.patternSlots = buffer.readVarInt();
        this.snapshot = SnapshotPayload.STREAM_CODEC.decode(buffer);
    }

    public boolean belongsTo(RecursivePatternProvider candidate) {
        return provider != null && provider == candidate;
    }

    public int patternSlots() {
        return patternSlots;
    }

    public SnapshotPayload snapshot() {
        return snapshot;
    }

    public void writeSnapshot(RegistryFriendlyByteBuf buffer) {
        SnapshotPayload.STREAM_CODEC.encode(buffer, snapshot);
    }

    /** Takes a fresh snapshot of the provider and sends it to this menu's player. */
    public void forceRefreshAndSync() {
        if (provider != null) {
            send(SnapshotPayload.of(containerId, provider));
        }
    }

    /** Run by the server each tick: sends a fresh snapshot only when it differs from the last one. */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (provider != null) {
            SnapshotPayload fresh = SnapshotPayload.of(containerId, provider);
            if (!fresh.equals(snapshot)) {
                send(fresh);
            }
        }
    }

    private void send(SnapshotPayload fresh) {
        snapshot = fresh;
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, snapshot);
        }
    }

    public void applyClientSnapshot(int statusOrdinal, boolean seedsReady, Map<String, Long> seeds, List<GenericStack> netInputs,
            List<GenericStack> netOutputs, int rejectOrdinal, boolean powerWaiting) {
        snapshot = new SnapshotPayload(containerId, statusOrdinal, seedsReady, seeds, netInputs, netOutputs, rejectOrdinal, powerWaiting);
    }

    @Override
    public boolean clickMenuButton(Player clicker, int id) {
        if (provider == null || id != BUTTON_REPLENISH_SEEDS) {
            return false;
        }
        provider.replenishSeedsFromNetwork();
        forceRefreshAndSync();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player clicker, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player clicker) {
        return provider == null || !provider.isRemoved();
    }
}
