/*
 * A non-instantiable holder whose only flag, ENABLED, is fixed to false.
 */
package com.pelsaria.debug;

/** Compile-time debug switch. */
public final class DebugBuild {
    public static final boolean ENABLED = false;

    private DebugBuild() {
    }
}
