/*
 * Crafter block whose RecursivePatternProvider block entity holds the formation state and does the
 * server ticking; the block routes events to it. Placement and neighbor changes recheck this
 * position, and removal rechecks the surrounding offsets through recheckFormationNear, which the
 * casing block uses too. recheckAt skips non-crafters and, through the static checkedPositions set
 * keyed to the last seen game time, rechecks each position at most once per tick, so chained block
 * updates do not repeat work; a repeat in the same tick is left to the crafter's next server tick.
 */
package vallaria;

import appeng.util.SettingsFrom;

import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class ProxyCrafterBlock extends BaseEntityBlock {
    public static final MapCodec<ProxyCrafterBlock> CODEC = simpleCodec(ProxyCrafterBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Built once at class load from CenterPattern's face offsets.
     */
    private static final int[][] NEIGHBOR_OFFSETS = buildNeighborOffsets();
    /**
     * Static state shared by every call; markChecked clears the set whenever it sees a new game
     * time.
     */
    private static long lastGameTime = Long.MIN_VALUE;
    private static final Set<Long> checkedPositions = new HashSet<>();

    public ProxyCrafterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the opposite of the placer's horizontal look, so the front faces the player.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Settings stored on the stack's components are copied into the new block entity before
        // the recheck.
        if (level.getBlockEntity(pos) instanceof RecursivePatternProvider provider) {
            provider.importSettings(SettingsFrom.DISMANTLE_ITEM, stack.getComponents(), placer instanceof Player player ? player : null);
            provider.setChanged();
        }
        // onPlace has already called recheckAt, and if that happened in the same game tick,
        // markChecked leaves this recheck to the crafter's next server tick.
        recheckAt(level, pos);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RecursivePatternProvider(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        openMenu(state, level, pos, player);
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // Holding any item still opens the menu instead of using the item on the block.
        openMenu(state, level, pos, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void openMenu(BlockState state, Level level, BlockPos pos, Player player) {
        // Menus open only on the server; a null provider skips opening, and pos is sent to the
        // client menu constructor.
        if (!level.isClientSide) {
            var provider = state.getMenuProvider(level, pos);
            if (provider != null) {
                player.openMenu(provider, pos);
            }
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // No ticker on the client, so serverTick runs only server-side.
        if (level.isClientSide) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) -> {
            if (blockEntity instanceof RecursivePatternProvider provider) {
                provider.serverTick();
            }
        };
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        recheckAt(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Runs only when the block is actually replaced, not on a facing change. The position
        // itself is no longer a crafter, so recheckAt there returns early.
        if (!state.is(newState.getBlock())) {
            recheckFormationNear(level, pos);
        }
    }

    @Override
    protected void neighborChanged(
            BlockState state,
            Level level,
            BlockPos pos,
            Block block,
            BlockPos neighborPos,
            boolean movedByPiston
    ) {
        super.neighborChanged(state, level, pos, block, neighborPos, movedByPiston);
        recheckAt(level, pos);
    }

    public static void recheckAt(Level level, BlockPos pos) {
        if (level == null || level.isClientSide) {
            return;
        }
        // Offsets from recheckFormationNear land on any kind of block, so non-crafters are skipped
        // before they use up a per-tick mark.
        if (!(level.getBlockState(pos).getBlock() instanceof ProxyCrafterBlock)) {
            return;
        }
        if (!markChecked(level, pos)) {
            // A later change in the same tick may alter the structure again, so it is rechecked
            // on the next tick instead of being dropped.
            if (level.getBlockEntity(pos) instanceof RecursivePatternProvider provider) {
                provider.formationRecheckPending = true;
            }
            return;
        }
        if (level.getBlockEntity(pos) instanceof RecursivePatternProvider provider) {
            provider.recheckFormation();
        }
    }

    /**
     * Combines each of the 26 positions around the origin with every offset from
     * CenterPattern.faceOffsets(), dropping repeats in first-seen order.
     */
    private static int[][] buildNeighborOffsets() {
        var deduper = new java.util.LinkedHashSet<Long>();
        var faceOffsets = CenterPattern.faceOffsets();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    for (var face : faceOffsets) {
                        deduper.add(packOffset(dx + face[0], dy + face[1], dz + face[2]));
                    }
                }
            }
        }
        var result = new int[deduper.size()][3];
        int i = 0;
        for (long packed : deduper) {
            // Each component takes 16 bits and the short cast restores its sign, e.g. -2 packs as
            // 0xFFFE and comes back as -2; offsets must fit in a short.
            result[i][0] = (short) (packed >> 32);
            result[i][1] = (short) ((packed >> 16) & 0xFFFF);
            result[i][2] = (short) (packed & 0xFFFF);
            i++;
        }
        return result;
    }

    private static long packOffset(int dx, int dy, int dz) {
        return ((long) (dx & 0xFFFF) << 32)
                | ((long) (dy & 0xFFFF) << 16)
                | (long) (dz & 0xFFFF);
    }

    // Each position is rechecked at most once per game tick.
    private static boolean markChecked(Level level, BlockPos pos) {
        // Any change of game time starts a fresh set, so it only ever holds positions from the
        // current tick; add returns false for a repeat.
        long time = level.getGameTime();
        if (time != lastGameTime) {
            lastGameTime = time;
            checkedPositions.clear();
        }
        return checkedPositions.add(pos.asLong());
    }

    public static void recheckFormationNear(Level level, BlockPos pos) {
        if (level == null || level.isClientSide) {
            return;
        }
        for (var offset : NEIGHBOR_OFFSETS) {
            recheckAt(level, pos.offset(offset[0], offset[1], offset[2]));
        }
    }
}
