// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerLevel (the integrated server's level)
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() { super(false); }

    /** players */
    public List<ServerPlayer> m_6907_() {
        // Builds a new list from the level's entities on each call, unlike Minecraft, which
        // returns the level's own player list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }
}
