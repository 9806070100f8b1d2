// Stand-in for AE2's BodyProvider: adds body lines to a tooltip.
package appeng.api.integrations.igtooltip.providers;

import appeng.api.integrations.igtooltip.TooltipBuilder;
import appeng.api.integrations.igtooltip.TooltipContext;

public interface BodyProvider<T> {
    void buildTooltip(T object, TooltipContext context, TooltipBuilder tooltip);
}
