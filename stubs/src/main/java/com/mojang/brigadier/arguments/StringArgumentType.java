/** Stand-in for brigadier's StringArgumentType: only what this mod uses, plain behaviour. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    /** One word: letters, digits and _ - . + */
    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        // Brigadier returns even an empty word; this stub throws on empty or invalid words.
        if (word.isEmpty() || !word.matches("[0-9A-Za-z_\\-.+]+")) throw new CommandSyntaxException("Expected a word, found '" + word + "'");
        return word;
    }
}
