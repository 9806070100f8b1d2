// Stand-in for AE2's TooltipProvider: a plug-in, found through ServiceLoader, that adds lines to in-world tooltips.
package appeng.api.integrations.igtooltip;

public interface TooltipProvider {
    default void registerBlockEntityBaseClasses(BaseClassRegistration registration) {
    }

    default void registerCommon(CommonRegistration registration) {
    }

    default void registerClient(ClientRegistration registration) {
    }
}
