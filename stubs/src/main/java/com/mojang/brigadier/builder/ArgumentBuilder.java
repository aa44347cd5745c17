/** Stand-in for brigadier's ArgumentBuilder: only what this mod uses, plain behaviour. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final List<CommandNode<S>> children = new ArrayList<>();
    protected Command<S> command;

    protected abstract T getThis();

    /**
     * Brigadier throws here when a redirect is set; this stub has no redirects.
     */
    public T then(ArgumentBuilder<S, ?> argument) { children.add(argument.build()); return getThis(); }

    public T executes(Command<S> command) { this.command = command; return getThis(); }

    public Command<S> getCommand() { return command; }

    public abstract CommandNode<S> build();

    protected <N extends CommandNode<S>> N withChildren(N node) { children.forEach(node::addChild); return node; }
}
