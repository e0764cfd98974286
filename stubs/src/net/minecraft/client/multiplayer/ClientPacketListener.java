// Stand-in for Minecraft's ClientPacketListener: the connection to a server, only its TAB list.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;

public class ClientPacketListener {
    private final List<PlayerInfo> listed;

    public ClientPacketListener(List<PlayerInfo> listed) {
        this.listed = listed;
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return listed;
    }
}
