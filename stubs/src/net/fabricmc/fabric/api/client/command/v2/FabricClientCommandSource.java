// Stand-in for Fabric API's FabricClientCommandSource: the client running a client command; replies go to chat.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class FabricClientCommandSource {
    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    public void sendFeedback(Component message) {
        client.gui.hud.getChat().addMessage(message);
    }

    public void sendError(Component message) {
        client.gui.hud.getChat().addMessage(message);
    }

    public Minecraft getClient() {
        return client;
    }
}
