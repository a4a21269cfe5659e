// Stand-in for Minecraft 1.20.1: net.minecraft.commands.arguments.EntityArgument (a player named in a command)
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** The parsed value is the player name; it is looked up when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    /** player() */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer: the player with that name in the source player's level */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String wanted = ctx.getArgument(name, String.class);
        for (ServerPlayer p : ctx.getSource().players()) {
            if (p.m_7755_().getString().equals(wanted)) return p;
        }
        throw new CommandSyntaxException("No player was found: " + wanted);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String n = reader.readUnquotedString();
        if (n.isEmpty()) throw reader.error("Expected a player name");
        return n;
    }
}
