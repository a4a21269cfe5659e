// Stand-in for Brigadier: com.mojang.brigadier.exceptions.CommandSyntaxException (a command that cannot run, with where)
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** e.g. {@code Incorrect argument for command at position 9: dmg race <--[HERE]lst} */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(cursor, input.length());
        return rawMessage + " at position " + at + ": " + input.substring(0, at) + "<--[HERE]" + input.substring(at);
    }
}
