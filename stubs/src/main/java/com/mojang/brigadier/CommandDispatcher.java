// Stand-in for Brigadier: com.mojang.brigadier.CommandDispatcher (command tree; parses and runs typed lines)
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the literal's tree under the root; a literal already there is merged. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        CommandContext<S> ctx = parse.getContext();
        return ctx.getCommand().run(ctx);
    }

    public ParseResults<S> parse(String input, S source) {
        Parse<S> p = descend(root, input, 0, new LinkedHashMap<>());
        CommandSyntaxException error = null;
        if (p.cursor < input.length()) {
            int bad = p.node == root ? p.cursor : p.cursor + 1;   // start of the word that did not fit
            if (p.error != null) error = p.error;
            else if (p.node == root) error = new CommandSyntaxException("Unknown command", input, bad);
            else error = new CommandSyntaxException("Incorrect argument for command", input, bad);
        } else if (p.node.getCommand() == null) {
            error = new CommandSyntaxException("Unknown or incomplete command", input, p.cursor);
        }
        return new ParseResults<>(new CommandContext<>(source, p.args, p.node.getCommand()), error);
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> args, int cursor, CommandSyntaxException error) {}

    /**
     * Parses the children of {@code node}, which ends at {@code cursor}. Literals are tried before arguments; the first
     * child path that reads the whole line wins, otherwise the one that got furthest. Returns the node where parsing
     * stopped, with the error of its children when none of them fit.
     */
    private Parse<S> descend(CommandNode<S> node, String input, int cursor, Map<String, Object> args) {
        Parse<S> best = new Parse<>(node, args, cursor, null);
        if (cursor >= input.length()) return best;
        int start = node == root ? cursor : cursor + 1;   // children follow one space
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort((a, b) -> Boolean.compare(!(a instanceof LiteralCommandNode), !(b instanceof LiteralCommandNode)));
        CommandSyntaxException error = null;
        for (CommandNode<S> child : children) {
            StringReader r = new StringReader(input);
            r.setCursor(start);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                if (!child.parse(r, a)) continue;
                if (r.canRead() && r.peek() != ' ') {
                    throw r.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
                continue;
            }
            Parse<S> p = descend(child, input, r.getCursor(), a);
            if (best.node == node || p.cursor > best.cursor) best = p;
            if (p.cursor == input.length() && p.error == null) break;
        }
        if (best.node == node && error != null) best = new Parse<>(node, args, cursor, error);
        return best;
    }
}
