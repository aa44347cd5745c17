/** Stand-in for Domestication Innovation's ModifedToBeTameable: only what this mod uses, plain behaviour. */
package com.github.alexthe668.domesticationinnovation.server.entity;

import java.util.UUID;

public interface ModifedToBeTameable {
    boolean isTame();

    UUID getTameOwnerUUID();
}
