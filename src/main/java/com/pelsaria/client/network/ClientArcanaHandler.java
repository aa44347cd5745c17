/*
 * Keeps one shared countdown: trigger sets it to 32, each tick lowers it by one until zero, and
 * getPopupTicks reads it.
 */
package com.pelsaria.client.network;

public final class ClientArcanaHandler {

    private static int popupTicks = 0;

    private ClientArcanaHandler() {
    }

    public static void trigger() {
        popupTicks = 32;
    }

    public static void tick() {
        if (popupTicks > 0) {
            popupTicks--;
        }
    }

    public static int getPopupTicks() {
        return popupTicks;
    }
}
