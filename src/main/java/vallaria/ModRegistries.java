/*
 * Declares the mod's deferred registers under the "vallaria" namespace, together with their
 * entries: the crafter block with its block entity, item and menu type, the casing block and item,
 * and a creative tab. The suppliers run only when the registries fire on the mod bus after
 * register has attached them, which is why they can call get() on entries from other registers.
 * registerPayloads declares the one client-bound network payload.
 */
package vallaria;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRegistries {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vallaria");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            net.minecraft.core.registries.Registries.BLOCK_ENTITY_TYPE,
            "vallaria"
    );
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vallaria");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB,
            "vallaria"
    );
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            net.minecraft.core.registries.Registries.MENU,
            "vallaria"
    );

    /**
     * The first strength value is break time and the second is explosion resistance; the casing
     * uses the same pair.
     */
    public static final DeferredBlock<ProxyCrafterBlock> RECURSIVE_PROXY_CRAFTER = BLOCKS.register(
            "recursive_proxy_crafter",
            () -> new ProxyCrafterBlock(BlockBehaviour.Properties.of().strength(2.2F, 11.0F))
    );

    /**
     * The block entity type is valid only on the crafter block, because the casing has no block
     * entity; null passed to build means no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RecursivePatternProvider>> RECURSIVE_PROXY_CRAFTER_BE = BLOCK_ENTITIES.register(
            "recursive_proxy_crafter",
            () -> BlockEntityType.Builder.of(
                    RecursivePatternProvider::new,
                    RECURSIVE_PROXY_CRAFTER.get()
            ).build(null)
    );

    public static final DeferredBlock<ProxyCasingBlock> RECURSIVE_PROXY_CASING = BLOCKS.register(
            "recursive_proxy_casing",
            () -> new ProxyCasingBlock(BlockBehaviour.Properties.of().strength(2.2F, 11.0F))
    );

    /**
     * Calling get() inside this supplier relies on blocks being registered before items, which the
     * platform does.
     */
    public static final DeferredItem<BlockItem> RECURSIVE_PROXY_CRAFTER_ITEM = ITEMS.register(
            "recursive_proxy_crafter",
            () -> new BlockItem(RECURSIVE_PROXY_CRAFTER.get(), new Item.Properties())
    );

    public static final DeferredItem<BlockItem> RECURSIVE_PROXY_CASING_ITEM = ITEMS.register(
            "recursive_proxy_casing",
            () -> new BlockItem(RECURSIVE_PROXY_CASING.get(), new Item.Properties())
    );

    /**
     * IMenuTypeExtension.create hands the client-side constructor the extra buffer that
     * player.openMenu(provider, pos) fills with the block position.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RecursionMenu>> RECURSIVE_PROXY_CRAFTER_MENU = MENUS.register(
            "recursive_proxy_crafter",
            () -> IMenuTypeExtension.create(RecursionMenu::new)
    );

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOD_TAB = TABS.register(
            "vallaria",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.vallaria"))
                    .icon(() -> new ItemStack(RECURSIVE_PROXY_CRAFTER_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // The tab lists the crafter first, then the casing; the icon supplier runs
                        // lazily, after the items exist.
                        output.accept(new ItemStack(RECURSIVE_PROXY_CRAFTER_ITEM.get()));
                        output.accept(new ItemStack(RECURSIVE_PROXY_CASING_ITEM.get()));
                    })
                    .build()
    );

    private ModRegistries() {
    }

    public static void register(IEventBus modEventBus) {
        // Every register has to be attached before the mod bus fires registration; the bus is also
        // handed to ModRegistry.register.
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        MENUS.register(modEventBus);
        TABS.register(modEventBus);
        ModRegistry.register(modEventBus);
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides must use the same version string "1" for the payload channel to be accepted.
        event.registrar("1")
                .playToClient(SnapshotPayload.TYPE, SnapshotPayload.STREAM_CODEC, (payload, context) -> {
                    // On a dedicated server the payload is dropped before ContainerSnapshotHandler
                    // is reached.
                    if (FMLEnvironment.dist.isDedicatedServer()) return;
                    ContainerSnapshotHandler.handle(payload, context);
                });
    }
}
