package cz.sk.tiertagger.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Tenky ram sklenene desky v barve obrazovky, s jemnym odleskem pod horni hranou.
 */
public final class GlassEdge {

    private static final int HIGHLIGHT = 0x22FFFFFF;

    private GlassEdge() {
    }

    public static void draw(GuiGraphicsExtractor g, int x, int y, int width, int height, int color) {
        int right = x + width;
        int bottom = y + height;
        g.fill(x, y, right, y + 1, color);
        g.fill(x, bottom - 1, right, bottom, color);
        g.fill(x, y + 1, x + 1, bottom - 1, color);
        g.fill(right - 1, y + 1, right, bottom - 1, color);
        // odlesk skla hned pod horni hranou
        g.fill(x + 1, y + 1, right - 1, y + 2, HIGHLIGHT);
    }
}
