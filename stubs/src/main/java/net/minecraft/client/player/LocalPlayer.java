// Stand-in for Minecraft 1.20.1: net.minecraft.client.player.LocalPlayer (the player this client controls)
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    /** input */
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** aiStep: the input is rebuilt from the held keys, then Forge posts MovementInputUpdateEvent; the player would move with it next */
    public void m_8107_() {
        f_108618_.readKeys(Minecraft.getInstance().f_91066_);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
    }
}
