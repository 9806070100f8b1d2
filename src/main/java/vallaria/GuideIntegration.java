package vallaria;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;

/**
 * Optional GuideME integration point for AE2 Recursion.
 *
 * This class does not import GuideME; GuideME types are only touched in {@link GuideProxy},
 * behind a ModList check.
 *
 * Current behavior:
 * - detects optional GuideME availability
 * - holds the guide and page ids
 * - opens a guide page when GuideME is present
 */
public final class GuideIntegration {

    public static final ResourceLocation GUIDE_LOCATION =
            ResourceLocation.fromNamespaceAndPath("ae2", "guide");

    public static final ResourceLocation INDEX_PAGE =
            ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/index.md");

    public static final ResourceLocation PROXY_CRAFTER_PAGE =
            ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/proxy_crafter.md");

    public static final ResourceLocation RECURSIVE_PATTERN_PAGE =
            ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/recursive_pattern.md");

    public static final ResourceLocation CONFIG_PAGE =
            ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/config.md");

    private GuideIntegration() {
    }

    public static boolean isLoaded() {
        try {
            return ModList.get().isLoaded("guideme");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * No-op hook; does not call any GuideME APIs.
     */
    public static void registerGuide() {
        // no-op intentionally
    }

    public static void appendGuideTooltip(
            Item.TooltipContext context,
            List<Component> lines,
            TooltipFlag flag,
            ResourceLocation pageId
    ) {
        // no-op intentionally
    }

    public static boolean openGuide(Player player, ResourceLocation pageId) {
        if (!isLoaded() || player == null) {
            return false;
        }

        try {
            return GuideProxy.openGuidePage(player, pageId != null ? pageId : INDEX_PAGE);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
