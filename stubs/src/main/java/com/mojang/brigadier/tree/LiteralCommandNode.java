/** Stand-in for brigadier's LiteralCommandNode: only what this mod uses, plain behaviour. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) { super(command); this.literal = literal; }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }

    @Override
    public void hostParse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Brigadier compares the literal's characters directly and then needs a space or the end;
        // this stub compares one unquoted word.
        if (!reader.readUnquotedString().equals(literal)) { reader.setCursor(start); throw new CommandSyntaxException("Expected '" + literal + "'"); }
    }
}
