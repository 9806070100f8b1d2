// Stand-in for GuideME's proxy: opening a guide screen (not drawn here) records the page open for the player.
package guideme.internal;

import guideme.PageAnchor;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class GuideMEProxy {
    private static final GuideMEProxy INSTANCE = new GuideMEProxy();
    private final Map<Player, PageAnchor> openPages = new WeakHashMap<>();

    public static GuideMEProxy instance() {
        return INSTANCE;
    }

    public boolean openGuide(Player player, ResourceLocation guide, PageAnchor anchor) {
        openPages.put(player, anchor);
        return true;
    }

    public PageAnchor openPage(Player player) {
        return openPages.get(player);
    }
}
