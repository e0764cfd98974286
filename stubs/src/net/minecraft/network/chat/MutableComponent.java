// Stand-in for Minecraft's MutableComponent: own text + style, then the siblings, visited in order.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

/**
 * Text is fixed when made, so translatable text is already English here, while the game translates
 * the key when the text is read.
 */
public class MutableComponent implements Component {
    /** The few translation keys the mod uses, in English. */
    static final Map<String, String> LANGUAGE = Map.of("gui.done", "Done");

    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.applyTo(parent);
        if (!text.isEmpty()) {
            Optional<T> result = consumer.accept(merged, text);
            if (result.isPresent()) return result;
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, merged);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }
}
