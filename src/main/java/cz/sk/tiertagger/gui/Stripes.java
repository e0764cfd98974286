package cz.sk.tiertagger.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Tiled stripe texture for the screen background. Each menu decides where it starts and
 * how large it is; this only owns the texture and how it repeats.
 */
public final class Stripes {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("czsk_tier_tagger", "textures/gui/stripes.png");
    private static final int TILE = 256;

    private Stripes() {
    }

    // Clipped by scissor, so a panel never spills stripes past its own edge.
    public static void draw(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        // Nothing is drawn, and no scissor is pushed, for an empty area.
        if (width <= 0 || height <= 0) return;
        context.enableScissor(x, y, x + width, y + height);
        // Tiles start at x, y. The last row and column overhang the area and are cut by the
        // scissor.
        for (int ty = y; ty < y + height; ty += TILE) {
            for (int tx = x; tx < x + width; tx += TILE) {
                context.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                        tx, ty, 0.0F, 0.0F, TILE, TILE, TILE, TILE);
            }
        }
        context.disableScissor();
    }
}
