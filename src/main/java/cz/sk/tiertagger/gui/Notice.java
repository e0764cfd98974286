package cz.sk.tiertagger.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Tlacitko s upozornenim, ze mod uz dostava jen aktualizace a opravy; text je v tooltipu.
 */
public final class Notice {

    private static final Component TEXT = Component.literal(
            "Mod uz nedostane nove funkce - jen aktualizace pro nove verze a opravy.");

    private Notice() {
    }

    /** Ikona 24x20; nic nedela, jen ukazuje tooltip. */
    public static Button button(int x, int y) {
        Button button = Button.builder(Component.literal("!"), b -> {})
                .bounds(x, y, 24, 20)
                .tooltip(Tooltip.create(TEXT))
                .build();
        button.active = false;
        return button;
    }
}
