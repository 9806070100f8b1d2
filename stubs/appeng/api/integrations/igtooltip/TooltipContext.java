// Stand-in for AE2's tooltip TooltipContext: the server data sent for the block looked at.
package appeng.api.integrations.igtooltip;

import net.minecraft.nbt.CompoundTag;

public record TooltipContext(CompoundTag serverData) {
}
