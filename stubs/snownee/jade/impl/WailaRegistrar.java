// Stand-in for Jade itself: lets a plug-in register, then builds the overlay lines of a looked-at block entity from the
// server data providers of its class and the components of its block's class.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElement;

public final class WailaRegistrar implements IWailaCommonRegistration, IWailaClientRegistration {
    private final List<Object[]> dataProviders = new ArrayList<>();
    private final List<Object[]> components = new ArrayList<>();

    public static WailaRegistrar of(IWailaPlugin plugin) {
        WailaRegistrar registrar = new WailaRegistrar();
        plugin.register(registrar);
        plugin.registerClient(registrar);
        return registrar;
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.add(new Object[] {provider, blockEntityClass});
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.add(new Object[] {provider, blockClass});
    }

    /** The overlay lines for a block entity, with every config switch set as given. */
    @SuppressWarnings("unchecked")
    public List<Component> overlay(BlockEntity blockEntity, IPluginConfig config) {
        // Server data providers fill the tag in this same call, where Jade fills it on the server
        // and sends it to the client.
        CompoundTag data = new CompoundTag();
        for (Object[] p : dataProviders) {
            if (((Class<?>) p[1]).isInstance(blockEntity)) {
                ((IServerDataProvider<BlockAccessor>) p[0]).appendServerData(data, new BlockAccessor(blockEntity, data));
            }
        }
        List<Component> lines = new ArrayList<>();
        ITooltip tooltip = new ITooltip() {
            @Override
            public void add(Component line) {
                lines.add(line);
            }

            @Override
            public void add(IElement element) {
                lines.add(element.getMessage());
            }
        };
        BlockAccessor accessor = new BlockAccessor(blockEntity, data);
        // Components run in registration order, while Jade sorts providers by priority.
        for (Object[] c : components) {
            if (((Class<?>) c[1]).isInstance(blockEntity.getBlockState().getBlock())) {
                ((IBlockComponentProvider) c[0]).appendTooltip(tooltip, accessor, config);
            }
        }
        return lines;
    }
}
