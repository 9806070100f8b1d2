// Stand-in for Minecraft's Component: chat text built from literal or translated contents and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    ComponentContents getContents();

    List<Component> getSiblings();

    Style getStyle();

    FormattedCharSequence getVisualOrderText();

    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text, new ArrayList<>(), Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(() -> {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            // String.format throws on bad specifiers; Minecraft parses only %s and %n$s itself and
            // shows the raw text when that fails.
            return String.format(Language.getInstance().getOrDefault(key), shown);
        }, new ArrayList<>(), Style.EMPTY);
    }
}
