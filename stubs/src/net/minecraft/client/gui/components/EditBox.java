// Stand-in for Minecraft's EditBox: keeps its value (cut to the max length), calls the responder on every change,
// takes typed characters and Backspace (SDL 42) while focused; a click focuses it.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 42;

    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    protected void onClick(MouseButtonEvent click) {
        setFocused(true);
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        if (!isFocused() || !visible || !active || Character.isISOControl(input.codepoint())) return false;
        if (value.length() < maxLength) setValue(value + Character.toString(input.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Only Backspace is handled, and it always removes the last character. The game's EditBox
        // has a cursor and selection and also handles arrows, Delete, Home, End and copy or paste
        // shortcuts.
        if (!isFocused() || !visible || !active || input.key() != KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        String shown = GuiGraphicsExtractor.quote(value)
                + (value.isEmpty() && hint != null ? " hint " + GuiGraphicsExtractor.quote(hint.getString()) : "");
        extractor.record("editbox " + shown + details(), getX(), getY());
    }
}
