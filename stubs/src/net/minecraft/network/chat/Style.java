// Stand-in for Minecraft's Style: colour, bold and font; unset values come from the parent.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final FontDescription font;

    private Style(Integer color, Boolean bold, FontDescription font) {
        this.color = color;
        this.bold = bold;
        this.font = font;
    }

    public Style withColor(int color) {
        return new Style(color, bold, font);
    }

    public Style withColor(ChatFormatting format) {
        return new Style(format.getColor(), bold, font);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, bold, font);
    }

    /** This style over the parent's: what this one leaves unset is inherited. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                font != null ? font : parent.font);
    }
}
