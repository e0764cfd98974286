// Stand-in for Minecraft's ChatComponent: each chat line is printed on stdout as "[CHAT] text".
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {

    public void addMessage(Component message) {
        System.out.println("[CHAT] " + message.getString());
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }
}
