// Stand-in for Minecraft's MinecraftServer: one overworld and a queue of work run on the server thread each tick.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld = new ServerLevel(this);

    public ServerLevel overworld() {
        return overworld;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued server-thread work, ticks the level and each player's open menu, then posts the end-of-tick event. */
    public void tickServer() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        overworld.tick();
        for (ServerPlayer player : overworld.players()) {
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }
}
