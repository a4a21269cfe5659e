// Stand-in for Minecraft 1.20.1: net.minecraft.world.effect.MobEffectInstance (an effect with duration and amplifier)
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }
    /** getAmplifier */
    public int m_19564_() { return amplifier; }
    /** getDuration */
    public int m_19557_() { return duration; }

    // stand-in helper: one tick passes; false once the effect has run out (-1 = infinite)
    public boolean tickDown() {
        if (duration == -1) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
