/** Stand-in for Minecraft's LocalPlayer: only what this mod uses, plain behaviour. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** The client's own player; its state is mirrored from the server player each tick. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_;
    public Input f_108618_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    /** Host: how often this player's hand swung (nothing is drawn). */
    public int hostSwings;

    /** Chat and action-bar messages shown to this player, oldest first (host reads them back). */
    public final List<String> hostMessages = new ArrayList<>();

    @Override
    public void m_5661_(Component message, boolean actionBar) { hostMessages.add((actionBar ? "[action bar] " : "") + message.getString()); }
}
