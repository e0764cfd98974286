// Stand-in for Minecraft's KeyEvent: a key press (key codes are SDL scancodes here: 40 Enter, 41 Escape).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
