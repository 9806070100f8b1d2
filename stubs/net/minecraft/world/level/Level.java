// Stand-in for Minecraft's Level: holds block states and block entities and calls the block hooks on changes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level {
    public final boolean isClientSide;
    /** The item stacks dropped in this level, standing in for item entities on the ground. */
    public final List<ItemStack> drops = new ArrayList<>();
    protected long gameTime;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    protected List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    /** Replaces the state, lets the old block clean up, creates the new block entity, then tells the neighbours (flag 1). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        old.onRemove(this, pos, state, false);
        if (state.getBlock() instanceof EntityBlock entityBlock && getBlockEntity(pos) == null) {
            BlockEntity be = entityBlock.newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(pos, be);
                be.onLoad();
            }
        }
        state.onPlace(this, pos, old, false);
        // Only flag 1 is read; Minecraft's flag 2, which sends the change to clients, and the
        // other flags do nothing here.
        if ((flags & 1) != 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                getBlockState(n).handleNeighborChanged(this, n, state.getBlock(), pos, false);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the block always becomes air, while Minecraft leaves the block's
        // fluid in its place, so a waterlogged block leaves water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks the block: with drop, first drops what its loot table gives, then removes it as removeBlock does. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
        }
    }

    public long getGameTime() {
        return gameTime;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity be = getBlockEntity(pos);
        // Only the block entity is asked, so a block without one always gives null; NeoForge also
        // asks the providers registered for the block itself.
        return be == null ? null : capability.getCapability(be, context);
    }
}
