// Stand-in for Brigadier's CommandSyntaxException: a typed line that the tree does not take.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = Math.min(cursor, input.length());
    }

    /** As Brigadier's: the message, the position, and the line up to it. */
    @Override
    public String getMessage() {
        return super.getMessage() + " at position " + cursor + ": " + input.substring(0, cursor) + "<--[HERE]";
    }
}
