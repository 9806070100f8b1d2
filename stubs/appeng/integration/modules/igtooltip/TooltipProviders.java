// Stand-in for AE2's in-game tooltip integration: loads the TooltipProviders named in META-INF/services, lets them
// register, and builds the tooltip of a block entity from its server data and body providers.
package appeng.integration.modules.igtooltip;

import appeng.api.integrations.igtooltip.BaseClassRegistration;
import appeng.api.integrations.igtooltip.ClientRegistration;
import appeng.api.integrations.igtooltip.CommonRegistration;
import appeng.api.integrations.igtooltip.TooltipContext;
import appeng.api.integrations.igtooltip.TooltipProvider;
import appeng.api.integrations.igtooltip.providers.BodyProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TooltipProviders implements BaseClassRegistration, CommonRegistration, ClientRegistration {
    private final List<Registered<ServerDataProvider<Object>>> data = new ArrayList<>();
    private final List<Registered<BodyProvider<Object>>> bodies = new ArrayList<>();

    private record Registered<P>(Class<?> blockEntityClass, P provider) {
    }

    public static TooltipProviders load() {
        TooltipProviders providers = new TooltipProviders();
        for (TooltipProvider provider : ServiceLoader.load(TooltipProvider.class)) {
            provider.registerBlockEntityBaseClasses(providers);
            provider.registerCommon(providers);
            provider.registerClient(providers);
        }
        return providers;
    }

    @Override
    public void addBaseBlockEntity(Class<? extends BlockEntity> blockEntityClass, Class<? extends Block> blockClass) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void addBlockEntityData(ResourceLocation id, Class<T> blockEntityClass, ServerDataProvider<? super T> provider) {
        data.add(new Registered<>(blockEntityClass, (ServerDataProvider<Object>) provider));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void addBlockEntityBody(Class<T> blockEntityClass, Class<? extends Block> blockClass, ResourceLocation id,
            BodyProvider<? super T> provider) {
        bodies.add(new Registered<>(blockEntityClass, (BodyProvider<Object>) provider));
    }

    /** The tooltip lines a player looking at the block entity sees. */
    public List<Component> tooltip(BlockEntity blockEntity, Player player) {
        // Server data is filled here in the same call as the body, while the tooltip mods gather
        // it on the server and send it to the client.
        CompoundTag serverData = new CompoundTag();
        for (Registered<ServerDataProvider<Object>> r : data) {
            if (r.blockEntityClass().isInstance(blockEntity)) {
                r.provider().provideServerData(player, blockEntity, serverData);
            }
        }
        List<Component> lines = new ArrayList<>();
        for (Registered<BodyProvider<Object>> r : bodies) {
            if (r.blockEntityClass().isInstance(blockEntity)) {
                r.provider().buildTooltip(blockEntity, new TooltipContext(serverData), lines::add);
            }
        }
        return lines;
    }
}
