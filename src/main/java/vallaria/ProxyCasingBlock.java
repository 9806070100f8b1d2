/*
 * Casing block with no block entity of its own. It opens the menu of an adjacent formed crafter
 * and asks the crafters around it to recheck formation whenever it is placed, removed or notified
 * of a neighbor change.
 */
package vallaria;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ProxyCasingBlock extends Block {
    public ProxyCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Faces are tried in Direction.values() order and the first formed provider wins; if there
        // is none, null means no menu opens.
        for (var direction : Direction.values()) {
            var neighbor = level.getBlockEntity(pos.relative(direction));
            if (neighbor instanceof RecursivePatternProvider provider && provider.isFormed()) {
                return provider;
            }
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Right-clicking a casing of a formed structure opens the crafter's menu; otherwise the click passes on.
        var provider = getMenuProvider(state, level, pos);
        if (provider == null) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            player.openMenu(provider, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        ProxyCrafterBlock.recheckFormationNear(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Skipped when only the state changes within the same block, so formation is rechecked
        // only when the casing actually goes away.
        if (!state.is(newState.getBlock())) {
            ProxyCrafterBlock.recheckFormationNear(level, pos);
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
        // The recheck spreads over ProxyCrafterBlock's neighbor offsets and is deduped per
        // position and tick.
        ProxyCrafterBlock.recheckFormationNear(level, pos);
    }
}
