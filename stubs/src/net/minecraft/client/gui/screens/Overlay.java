// Stand-in for Minecraft's Overlay (e.g. the loading overlay); the stand-in host never shows one.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
