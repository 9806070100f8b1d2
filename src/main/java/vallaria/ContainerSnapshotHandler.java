package vallaria;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side handler for {@link SnapshotPayload}. Pushes the received snapshot to
 * {@link RecursionMenu#applyClientSnapshot}, but only if the client's open container is a
 * {@link RecursionMenu} with a matching {@code containerId}.
 *
 * <p>The {@code containerId} guard keeps a snapshot meant for another container from being applied
 * to the open GUI. The whole body is guarded: any failure is swallowed and never crashes the client.
 */
public final class ContainerSnapshotHandler {

    private ContainerSnapshotHandler() {
    }

    // enqueueWork runs it on the client main thread.
    public static void handle(SnapshotPayload p, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                if (!(context.player() instanceof LocalPlayer lp)) {
                    return;
                }
                AbstractContainerMenu menu = lp.containerMenu;

                if (!(menu instanceof RecursionMenu rm)) {
                    return;
                }

                // A mismatched id means the snapshot belongs to a different container.
                if (rm.containerId != p.containerId()) {
                    return;
                }

                rm.applyClientSnapshot(
                        p.statusOrdinal(),
                        p.seedsReady(),
                        p.seeds(),
                        p.netInputs(),
                        p.netOutputs(),
                        p.rejectOrdinal(),
                        p.powerWaiting()
                );
            } catch (Throwable ignored) {
            }
        });
    }
}
