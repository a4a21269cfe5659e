// Stand-in for Minecraft 1.20.1: net.minecraft.client.player.Input (movement input of the local player)
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class Input {
    /** leftImpulse */
    public float f_108566_;
    /** forwardImpulse */
    public float f_108567_;
    /** jumping */
    public boolean f_108572_;
    /** shiftKeyDown */
    public boolean f_108573_;

    // stand-in helper: what KeyboardInput.tick does, the impulses and flags from the held movement keys
    public void readKeys(Options options) {
        f_108567_ = impulse(options.f_92085_.m_90857_(), options.f_92087_.m_90857_());
        f_108566_ = impulse(options.f_92086_.m_90857_(), options.f_92088_.m_90857_());
        f_108572_ = options.f_92089_.m_90857_();
        f_108573_ = options.f_92090_.m_90857_();
    }

    private static float impulse(boolean positive, boolean negative) {
        return positive == negative ? 0.0F : positive ? 1.0F : -1.0F;
    }
}
