// Stand-in for Minecraft's MouseButtonEvent: a click at x,y with button 0 (left) or 1 (right).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
