// Stand-in for Minecraft's CommandBuildContext (the registries commands are built with); it carries nothing here.
package net.minecraft.commands;

public interface CommandBuildContext {
}
