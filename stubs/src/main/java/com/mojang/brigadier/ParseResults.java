// Stand-in for Brigadier: com.mojang.brigadier.ParseResults (the outcome of parsing one command line)
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    public CommandContext<S> getContext() { return context; }

    /** The reader, positioned where parsing stopped. */
    public StringReader getReader() { return reader; }

    // stand-in helper: why the line cannot run (unknown command, incorrect argument, incomplete), or null
    public CommandSyntaxException getError() { return error; }
}
