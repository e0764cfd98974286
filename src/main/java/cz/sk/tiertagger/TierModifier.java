package cz.sk.tiertagger;

import net.minecraft.network.chat.Component;

/**
 * Holds the tier suffix for a tab-list entry.
 *
 * <p>The suffix is a {@link Component} so the kit icon can render via a bitmap font;
 * a {@code null} value means "no suffix drawn".
 */
public interface TierModifier {

    /** The stored tier-suffix Component, or null if none. */
    Component getSuffixText();

    /** Store (or clear, with null) the tier-suffix Component. */
    void setSuffixText(Component suffixText);
}
