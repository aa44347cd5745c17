/** Stand-in for Domestication Innovation's DomesticationMod: only what this mod uses, plain behaviour. */
package com.github.alexthe668.domesticationinnovation;

import java.util.concurrent.atomic.AtomicReference;

public class DomesticationMod {
    public static final Config CONFIG = new Config();

    /** The config values this mod reads; each can be changed by the host or a test. */
    public static final class Config {
        public final AtomicReference<Boolean> petBedRespawns = new AtomicReference<>(true);
    }
}
