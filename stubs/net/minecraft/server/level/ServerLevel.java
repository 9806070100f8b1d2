// Stand-in for Minecraft's ServerLevel: the server's level, its players and its block entity ticking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** Advances the game time by one tick and runs the ticker of every block entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        for (BlockEntity be : blockEntities()) {
            BlockState state = getBlockState(be.getBlockPos());
            if (!be.isRemoved() && state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
                if (ticker != null) {
                    ticker.tick(this, be.getBlockPos(), state, be);
                }
            }
        }
    }
}
