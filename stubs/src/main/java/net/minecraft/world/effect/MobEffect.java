// Stand-in for Minecraft 1.20.1: net.minecraft.world.effect.MobEffect (a status effect kind)
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** getCategory */
    public MobEffectCategory m_19483_() { return category; }
    /** getColor */
    public int m_19484_() { return color; }
    /** isBeneficial */
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    /** getDescriptionId: effect.<ns>.<path> */
    public String m_19481_() {
        ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override public String toString() { return m_19481_(); }
}
