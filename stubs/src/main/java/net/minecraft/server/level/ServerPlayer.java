// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerPlayer (a player on the server, with its connection)
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.connection = new ServerGamePacketListenerImpl(new Connection(this), this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
}
