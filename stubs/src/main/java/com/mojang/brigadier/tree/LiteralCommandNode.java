// Stand-in for Brigadier: com.mojang.brigadier.tree.LiteralCommandNode (a fixed word of a command)
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) {
        super(command);
        this.literal = literal;
    }

    @Override
    public String getName() { return literal; }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        int end = start;
        String s = reader.getString();
        while (end < s.length() && s.charAt(end) != ' ') end++;
        // A mismatch returns false here, whereas Brigadier's literal node throws a syntax
        // exception.
        if (!s.substring(start, end).equals(literal)) return false;
        reader.setCursor(end);
        return true;
    }
}
