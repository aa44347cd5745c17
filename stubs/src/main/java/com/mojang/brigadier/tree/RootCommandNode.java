/** Stand-in for brigadier's RootCommandNode: only what this mod uses, plain behaviour. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null); }

    @Override public String getName() { return ""; }
    @Override public void hostParse(StringReader reader, Map<String, Object> args) {}
}
