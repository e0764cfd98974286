// Stand-in for Minecraft's Component: literal/translatable text with a style and appended siblings.
package net.minecraft.network.chat;

public interface Component extends FormattedText {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(MutableComponent.LANGUAGE.getOrDefault(key, key));
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
