/** Stand-in for brigadier's CommandContext: only what this mod uses, plain behaviour. */
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) { this.source = source; this.arguments = arguments; }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (type.isPrimitive()) type = (Class<V>) (type == int.class ? Integer.class : type == float.class ? Float.class : type == double.class ? Double.class : type == boolean.class ? Boolean.class : Long.class);
        // A wrong type throws ClassCastException here; Brigadier throws IllegalArgumentException
        // instead.
        return type.cast(value);
    }
}
