package cz.sk.tiertagger.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Kresli skiny do GUI jako vyrezy textury pres GuiGraphicsExtractor.blit().
 */
public final class SkinRenderer {

    public static final int HEAD_SIZE = 8;

    private static final int TEXTURE_SIZE = 64;

    private static final int FACE_U = 8;
    private static final int FACE_V = 8;

    private static final int HAT_U = 40;
    private static final int HAT_V = 8;

    private SkinRenderer() {
    }

    /**
     * Kresli hotovou texturu bysty ve ctverci dane velikosti.
     */
    public static void drawBust(GuiGraphicsExtractor gui, Identifier bust, int x, int y, int size) {
        // The texture size is passed as the drawn size, so the whole texture fills the square with
        // no cropping.
        gui.blit(RenderPipelines.GUI_TEXTURED, bust, x, y, 0.0F, 0.0F, size, size, size, size);
    }

    /**
     * Kresli hotovou texturu cele postavy v danem obdelniku.
     */
    public static void drawFull(GuiGraphicsExtractor gui, Identifier body, int x, int y, int width, int height) {
        gui.blit(RenderPipelines.GUI_TEXTURED, body, x, y, 0.0F, 0.0F, width, height, width, height);
    }

    /** Kresli tvar a pres ni vrstvu klobouku ze skinu 64x64. */
    public static void draw(GuiGraphicsExtractor gui, Identifier skin, int x, int y, int scale) {
        // The hat is drawn second so its layer covers the face.
        part(gui, skin, x, y, scale, FACE_U, FACE_V);
        part(gui, skin, x, y, scale, HAT_U, HAT_V);
    }

    private static void part(GuiGraphicsExtractor gui, Identifier skin,
                             int x, int y, int scale, int u, int v) {
        // For example, scale 4 draws the 8x8 head at 32x32 px.
        int size = HEAD_SIZE * scale;
        // An 8x8 region at (u, v) of the 64x64 skin is stretched to size x size.
        gui.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, u, v, size, size, HEAD_SIZE, HEAD_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
    }
}
