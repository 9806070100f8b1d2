// Stand-in for Jade's IElement: one drawn element of the overlay, here the text it shows.
package snownee.jade.api.ui;

import net.minecraft.network.chat.Component;

public interface IElement {
    Component getMessage();
}
