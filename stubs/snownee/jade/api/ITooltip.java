// Stand-in for Jade's ITooltip: the overlay's lines.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

import snownee.jade.api.ui.IElement;

public interface ITooltip {
    void add(Component line);

    void add(IElement element);
}
