// Stand-in for Minecraft's HorizontalDirectionalBlock: only its FACING property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Declares no abstract codec(), unlike Minecraft's class.
 */
public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty FACING = new DirectionProperty("facing");

    protected HorizontalDirectionalBlock(Properties properties) {
        super(properties);
    }
}
