/*
 * Names the mod code behind a debug resource event by walking the current thread's stack and
 * returning the first qualifying com.pelsaria frame as a Hook, or the caller's fallback string
 * when no frame qualifies.
 */
package com.pelsaria.debug;

public final class DebugResourceHookResolver {
    private DebugResourceHookResolver() {
    }

    public record Hook(String id, String label) {
    }

    // Finds the first mod frame on the call stack, skipping mixins and the debug hook plumbing itself.
    public static Hook resolve(String fallback) {
        // The stack array lists the innermost call first, so the first frame that passes the
        // filters is the nearest mod caller.
        var stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement frame : stack) {
            String cls = frame.getClassName();
            if (!cls.startsWith("com.pelsaria.")) {
                continue;
            }
            // The DebugResource prefixes cover this resolver, the particle broadcaster, the sound
            // event handler and network classes named the same way.
            if (cls.startsWith("com.pelsaria.mixin.")
                    || cls.startsWith("com.pelsaria.debug.DebugResource")
                    || cls.startsWith("com.pelsaria.network.DebugResource")) {
                continue;
            }

            String simple = cls.substring(cls.lastIndexOf('.') + 1);
            int line = frame.getLineNumber();
            String id = cls + "#" + frame.getMethodName() + (line > 0 ? ":" + line : "");
            String label = simple + "." + frame.getMethodName() + (line > 0 ? " line " + line : "");
            return new Hook(id, label);
        }

        // A null or blank fallback becomes "unknown_hook", which is used as both the id and the
        // label.
        String safe = fallback == null || fallback.isBlank() ? "unknown_hook" : fallback;
        return new Hook(safe, safe);
    }
}
