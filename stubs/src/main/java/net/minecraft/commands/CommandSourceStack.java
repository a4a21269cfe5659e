// Stand-in for Minecraft 1.20.1: net.minecraft.commands.CommandSourceStack (who runs a command; feedback goes to that player)
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    // stand-in ctor: a command typed by this player
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        player.m_213846_(message.get());
    }

    /** sendFailure: shown in red */
    public void m_81352_(Component message) {
        player.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    // stand-in helper: the players of the source player's level
    public List<ServerPlayer> players() {
        return player == null ? List.of() : new ArrayList<>(player.m_284548_().m_6907_());
    }
}
