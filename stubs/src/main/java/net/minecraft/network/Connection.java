// Stand-in for Minecraft 1.20.1: net.minecraft.network.Connection (one player's link to the server)
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private static volatile Connection singleplayer;

    public final ServerPlayer player;

    public Connection(ServerPlayer player) { this.player = player; }

    // stand-in helper: the connection between the integrated server and the local client
    public static void setSingleplayer(Connection connection) { singleplayer = connection; }

    // stand-in helper
    public static Connection getSingleplayer() { return singleplayer; }
}
