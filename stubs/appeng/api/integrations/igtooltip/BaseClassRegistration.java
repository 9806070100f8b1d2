// Stand-in for AE2's BaseClassRegistration: which block entity classes get AE2 tooltips.
package appeng.api.integrations.igtooltip;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BaseClassRegistration {
    void addBaseBlockEntity(Class<? extends BlockEntity> blockEntityClass, Class<? extends Block> blockClass);
}
