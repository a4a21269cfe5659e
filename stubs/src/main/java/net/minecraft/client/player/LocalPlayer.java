// Stand-in for Minecraft 1.20.1: net.minecraft.client.player.LocalPlayer (the player this client controls)
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /** input */
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
