// Stand-in for Brigadier: com.mojang.brigadier.ParseResults (the outcome of parsing one command line)
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, CommandSyntaxException error) {
        this.context = context;
        this.error = error;
    }

    public CommandContext<S> getContext() { return context; }

    // stand-in helper: why the line cannot run (unknown command, incorrect argument, incomplete), or null
    public CommandSyntaxException getError() { return error; }
}
