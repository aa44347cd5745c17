/** Stand-in for Forge's ModList: only what this mod uses, plain behaviour. */
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Host: records a loaded mod id. */
    public void hostAdd(String modId) { loaded.add(modId); }
}
