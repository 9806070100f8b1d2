/*
 * Opens a page of the AE2 guide for a player through GuideME, so GuideIntegration itself names no
 * GuideME types.
 */
package vallaria;

import guideme.PageAnchor;
import guideme.internal.GuideMEProxy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

final class GuideProxy {

    private GuideProxy() {
    }

    static boolean openGuidePage(Player player, ResourceLocation pageId) {
        // Wraps the page id as a page anchor and returns GuideME's result.
        return GuideMEProxy.instance().openGuide(player, GuideIntegration.GUIDE_LOCATION, PageAnchor.page(pageId));
    }
}
