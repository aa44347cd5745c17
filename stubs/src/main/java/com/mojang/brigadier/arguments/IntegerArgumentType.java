/** Stand-in for brigadier's IntegerArgumentType: only what this mod uses, plain behaviour. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) { this.minimum = minimum; }

    public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, int.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        // Unlike brigadier, which attaches the reader's input and cursor position to this error,
        // the stub throws with the message alone.
        if (value < minimum) { reader.setCursor(start); throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value); }
        return value;
    }
}
