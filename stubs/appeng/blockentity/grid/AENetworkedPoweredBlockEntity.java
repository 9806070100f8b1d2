// Stand-in for AE2's AENetworkedPoweredBlockEntity (with the parts of AEBaseBlockEntity it builds on): a block entity
// with a grid node, an internal AE buffer and an FE store.
package appeng.blockentity.grid;

import appeng.api.config.AccessRestriction;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.me.GridNode;
import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

public abstract class AENetworkedPoweredBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    private final GridNode mainNode = new GridNode(this::onMainNodeStateChanged);
    /**
     * FE put in here stays apart from the AE buffer; AE2 converts incoming FE into internal AE
     * power.
     */
    private final EnergyStorage feStorage = new EnergyStorage(Integer.MAX_VALUE);
    private double internalMaxPower;
    private double internalCurrentPower;
    private AccessRestriction internalPowerFlow = AccessRestriction.READ_WRITE;

    public AENetworkedPoweredBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    public IGridNode getActionableNode() {
        return mainNode;
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return mainNode;
    }

    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    protected void setInternalMaxPower(double maxPower) {
        this.internalMaxPower = maxPower;
    }

    /**
     * Ignored in this stub; in AE2 it decides whether the buffer is offered to the grid as
     * storage.
     */
    protected void setInternalPublicPowerStorage(boolean publicPowerStorage) {
    }

    protected void setInternalPowerFlow(AccessRestriction flow) {
        this.internalPowerFlow = flow;
    }

    /** Fills the internal buffer from outside, when its flow allows writing; returns what did not fit. */
    public double injectAEPower(double amount, Actionable mode) {
        if (internalPowerFlow != AccessRestriction.WRITE && internalPowerFlow != AccessRestriction.READ_WRITE) {
            return amount;
        }
        double accepted = Math.min(amount, internalMaxPower - internalCurrentPower);
        if (mode == Actionable.MODULATE) {
            internalCurrentPower += accepted;
        }
        return amount - accepted;
    }

    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double taken = Math.min(multiplier.multiply(amount), internalCurrentPower);
        if (mode == Actionable.MODULATE) {
            internalCurrentPower -= taken;
        }
        return multiplier.divide(taken);
    }

    public double getAECurrentPower() {
        return internalCurrentPower;
    }

    public IEnergyStorage getEnergyStorage(Direction side) {
        return feStorage;
    }

    /**
     * Always false here, while AE2 reports whether a custom name was set.
     */
    public boolean hasCustomName() {
        return false;
    }

    public Component getCustomName() {
        return null;
    }

    /** Called once the block entity is in its level. */
    public void onReady() {
    }

    @Override
    public void onLoad() {
        onReady();
    }

    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        loadTag(tag, registries);
    }

    /**
     * Writes nothing in this stub; AE2 saves the internal power among other state.
     */
    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Applies the block entity data an item carries, as placing a dismantled block does. */
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        CustomData data = input.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data != null && level != null) {
            loadTag(data.copyTag(), level.registryAccess());
        }
    }
}
