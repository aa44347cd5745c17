/** Stand-in for brigadier's ArgumentCommandNode: only what this mod uses, plain behaviour. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command) { super(command); this.name = name; this.type = type; }

    public ArgumentType<T> getType() { return type; }
    @Override public String getName() { return name; }

    @Override
    public void hostParse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        // This stub stores only the parsed value under the node's name, while brigadier records a
        // ParsedArgument with the value's string range.
        args.put(name, type.parse(reader));
    }
}
