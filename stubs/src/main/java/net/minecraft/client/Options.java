// Stand-in for Minecraft 1.20.1: net.minecraft.client.Options (key mappings and a few settings)
package net.minecraft.client;

public class Options {
    /** keyAttack (left mouse button) */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    /** keyUse (right mouse button) */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", 1, "key.categories.gameplay");
    /** hideGui */
    public boolean f_92062_;
}
