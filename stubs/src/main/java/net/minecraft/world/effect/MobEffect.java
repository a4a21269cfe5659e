// Stand-in for Minecraft 1.20.1: net.minecraft.world.effect.MobEffect (a status effect kind)
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffect {
    /**
     * Category and colour are dropped here, unlike Minecraft, which keeps them for getCategory and
     * getColor.
     */
    public MobEffect(MobEffectCategory category, int color) { }

    /** getDescriptionId: effect.<ns>.<path> */
    public String m_19481_() {
        ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override public String toString() { return m_19481_(); }
}
