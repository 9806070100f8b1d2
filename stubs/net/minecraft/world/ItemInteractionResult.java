// Stand-in for Minecraft's ItemInteractionResult.
package net.minecraft.world;

/**
 * Only three results are kept; Minecraft also has FAIL and SKIP_DEFAULT_BLOCK_INTERACTION.
 */
public enum ItemInteractionResult {
    SUCCESS, CONSUME, PASS_TO_DEFAULT_BLOCK_INTERACTION;

    public static ItemInteractionResult sidedSuccess(boolean isClientSide) {
        return isClientSide ? SUCCESS : CONSUME;
    }
}
