// Stand-in for Minecraft's GuiGraphicsExtractor (no renderer): records texts, textures and widgets with their
// position so the host can print them top to bottom. Fills, gradients and scissors do nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private static final class Item {
        final int x;
        final int y;
        final String what;
        String text;      // for texts: the text so far, more may join it
        int textEnd;      // for texts: where the next text on the line would start

        Item(int x, int y, String what) {
            this.x = x;
            this.y = y;
            this.what = what;
        }

        String line() {
            return (text == null ? what : "text " + quote(text)) + " at " + x + "," + y;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Records one drawn item, e.g. {@code record("entity villager", x, y)}: prints as "entity villager at x,y". */
    public void record(String what, int x, int y) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        items.add(new Item(Math.round(at.x), Math.round(at.y), what));
    }

    /** What was drawn, one item a line, top to bottom (then left to right, then in drawing order). */
    public List<String> lines() {
        return items.stream()
                .sorted(Comparator.<Item>comparingInt(item -> item.y).thenComparingInt(item -> item.x))
                .map(Item::line)
                .toList();
    }

    /** A text drawn right where the previous one ended (e.g. letter by letter) joins it into one item. */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        String plain = text.getString();
        if (plain.isEmpty()) return;
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        Vector2f end = pose.transformPosition(x + font.width(plain), y, new Vector2f());
        Item last = items.isEmpty() ? null : items.get(items.size() - 1);
        if (last != null && last.text != null && last.textEnd == Math.round(at.x) && last.y == Math.round(at.y)) {
            last.text += plain;
        } else {
            record("text", x, y);
            last = items.get(items.size() - 1);
            last.text = plain;
        }
        last.textEnd = Math.round(end.x);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        record("texture " + texture + " " + width + "x" + height, x, y);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("texture " + texture + " " + width + "x" + height, x, y);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    /** Text in quotes, line breaks as \n, so that one item stays one line. */
    public static String quote(String text) {
        return "\"" + text.replace("\n", "\\n") + "\"";
    }
}
