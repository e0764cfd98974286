// Stand-in for Minecraft's FormattedText: text that can be walked part by part with each part's style.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }
}
