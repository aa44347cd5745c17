/** Stand-in for brigadier's CommandDispatcher: only what this mod uses, plain behaviour. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Walks the tree token by token (literals before arguments), then runs the command of the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // A leading slash is dropped here; Brigadier's execute keeps it, so the first literal
        // would not match.
        StringReader reader = new StringReader(input.startsWith("/") ? input.substring(1) : input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            // The first child that parses wins, in the order added; Brigadier prefers a literal
            // child that matches the token over argument children.
            for (CommandNode<S> child : node.getChildren()) {
                int start = reader.getCursor();
                Map<String, Object> tried = new HashMap<>(args);
                try {
                    child.hostParse(reader, tried);
                    if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace");
                    next = child;
                    args = tried;
                    break;
                } catch (CommandSyntaxException e) {
                    reader.setCursor(start);
                    failure = e;
                }
            }
            if (next == null) throw failure != null ? failure : new CommandSyntaxException("Incorrect argument for command: " + input);
            node = next;
            if (reader.canRead()) reader.skip();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
