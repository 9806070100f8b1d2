package vallaria;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade plugin entry for the ProxyCrafter overlay, registered via the {@code @WailaPlugin}
 * annotation. The server side caches the overlay data, the client side renders it. The stranded
 * row is toggled by the {@code vallaria:stranded} config id; the animated sky-mirror row is
 * not a Jade config key.
 */
@WailaPlugin(value = "vallaria")
public final class RecursionJadePlugin implements IWailaPlugin {

    /** Config id for the stranded-outputs tooltip row. */
    static final ResourceLocation STRANDED_ID = ResourceLocation.fromNamespaceAndPath("vallaria", "stranded");

    static final StrandedBlockProvider PROVIDER = new StrandedBlockProvider();

    /** Max stranded rows shown before the "more" line. */
    static final int MAX_LINES = 8;

    @Override
    public void register(IWailaCommonRegistration registration) {
        // Server-side: cache the pending-output data into the block's server data each sync.
        registration.registerBlockDataProvider(PROVIDER, RecursivePatternProvider.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Client-side: turn the cached NBT into client-translated component text.
        registration.registerBlockComponent(PROVIDER, ProxyCrafterBlock.class);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Block> blockClass() {
        return ProxyCrafterBlock.class;
    }
}
