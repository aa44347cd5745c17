/** Stand-in for Minecraft's Resource: only what this mod uses, plain behaviour. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One resource file of a pack. */
public class Resource {
    private final String packId;
    private final IoSupplier stream;

    public Resource(String packId, IoSupplier stream) { this.packId = packId; this.stream = stream; }

    public InputStream m_215507_() throws IOException { return stream.get(); }

    @FunctionalInterface
    public interface IoSupplier { InputStream get() throws IOException; }
}
