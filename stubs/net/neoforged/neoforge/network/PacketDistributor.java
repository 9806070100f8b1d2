// Stand-in for NeoForge's PacketDistributor: encodes a payload, decodes it on the player's client and runs its handler there.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.TO_CLIENT.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type());
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.serverLevel().registryAccess());
        registration.codec().encode(buf, payload);
        Object received = registration.codec().decode(buf);
        // The payload round-trips through the codec and is handled at once on this thread, with no
        // network hop.
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task right away instead of queuing it for the main thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public Player player() {
                return player.client;
            }
        });
    }
}
