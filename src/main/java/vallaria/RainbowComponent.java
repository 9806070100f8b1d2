package vallaria;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A tooltip component showing a plain prefix followed by a badge whose glyphs are painted with an
 * animated, per-glyph RGB wave (each glyph a fixed hue offset from a shared, time-driven hue).
 * The colors are recomputed every time the siblings are read, so the wave moves while rendered.
 */
public final class RainbowComponent implements Component {

    // The two translated halves of the line.
    private static final String PREFIX_KEY = "vallaria.jade.garbetro.prefix";
    private static final String BADGE_KEY = "vallaria.jade.garbetro.badge";

    /** One full hue cycle, in ms. */
    private static final long CYCLE_MILLIS = 3000L;
    /** Per-glyph hue offset (fraction of one full cycle). */
    private static final double HUE_STEP = 0.13;
    private static final double SATURATION = 0.85;

    /** Contents of the plain prefix text. */
    private final ComponentContents contents;
    /** Code points of the badge, each painted as its own sibling. */
    private final int[] codePoints;

    private RainbowComponent(ComponentContents contents, int[] codePoints) {
        this.contents = contents;
        this.codePoints = codePoints;
    }

    /**
     * Builds the animated line, resolving the prefix and badge from the lang files right now.
     */
    public static Component create() {
        // getString() resolves against the current language.
        String sentence = Component.translatable(PREFIX_KEY).getString();
        String badge = Component.translatable(BADGE_KEY).getString();
        return new RainbowComponent(Component.literal(sentence).getContents(), badge.codePoints().toArray());
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        long now = System.currentTimeMillis();
        List<Component> out = new ArrayList<>(codePoints.length);
        for (int i = 0; i < codePoints.length; i++) {
            // Index by the glyph's position in the badge so neighbouring glyphs get shifted hues.
            out.add(Component.literal(new String(Character.toChars(codePoints[i])))
                    .withColor(hueAt(now, i)));
        }
        return out;
    }

    @Override
    public Style getStyle() {
        return Style.EMPTY;
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }

    /** HSV(h=hue(index), S=0.85, V=1.0) -> packed 0xRRGGBB, cycling once per {@link #CYCLE_MILLIS}. */
    private static int hueAt(long timeMillis, int glyphIndex) {
        double hue = (timeMillis % CYCLE_MILLIS) / (double) CYCLE_MILLIS + glyphIndex * HUE_STEP;
        double wrapped = hue - Math.floor(hue);
        return hsvToRgb(wrapped, SATURATION, 1.0);
    }

    /** Standard HSV->RGB, h/s/v in [0,1]; returns packed 0x00RRGGBB (rounded and clamped). */
    private static int hsvToRgb(double h, double s, double v) {
        double scaled = h * 6.0;
        int sector = (int) Math.floor(scaled) % 6;
        double frac = scaled - Math.floor(scaled);
        double p = v * (1.0 - s);
        double q = v * (1.0 - s * frac);
        double t = v * (1.0 - s * (1.0 - frac));
        double r;
        double g;
        double b;
        switch (sector) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return (toChannel(r) << 16) | (toChannel(g) << 8) | toChannel(b);
    }

    private static int toChannel(double channel) {
        int out = (int) Math.round(channel * 255.0);
        return out < 0 ? 0 : (out > 255 ? 255 : out);
    }
}
