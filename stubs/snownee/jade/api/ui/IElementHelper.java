// Stand-in for Jade's IElementHelper: makes overlay elements.
package snownee.jade.api.ui;

import net.minecraft.network.chat.Component;

public final class IElementHelper {
    private static final IElementHelper INSTANCE = new IElementHelper();

    private IElementHelper() {
    }

    public static IElementHelper get() {
        return INSTANCE;
    }

    public IElement text(Component component) {
        // The element only carries its text, and nothing is drawn.
        return () -> component;
    }
}
