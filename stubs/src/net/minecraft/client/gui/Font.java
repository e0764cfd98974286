// Stand-in for Minecraft's Font: a fixed 6 px per character, 9 px a line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        // Counts § formatting codes as characters; Minecraft's Font gives them no width.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.min(text.codePointCount(0, text.length()), maxWidth / CHAR_WIDTH);
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
