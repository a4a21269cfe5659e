/*
 * Adds a per-instance damage type distribution override, with a getter and setter, to every
 * Projectile; the value is null until set, and the accessor names carry the prefix that reflective
 * callers look up by name.
 */
package com.yourname.damageoverhaul.mixin;

import java.util.Map;

import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * 为所有弹射物注入伤害分布覆盖字段及读写方法。
 * DamageHandler.ProjectileOverrideHelper 通过反射按方法名调用。
 */
@Mixin(Projectile.class)
public abstract class ProjectileMixin {

    /** 弹射物的伤害类型分布覆盖（类型 → 比例），未设置时为 null。 */
    @Unique
    private Map<String, Float> damageoverhaul$damageDistributionOverride;

    public Map<String, Float> damageoverhaul$getDamageDistributionOverride() {
        return damageoverhaul$damageDistributionOverride;
    }

    /**
     * Stores the given map reference as is; passing null clears the override.
     */
    public void damageoverhaul$setDamageDistributionOverride(Map<String, Float> override) {
        damageoverhaul$damageDistributionOverride = override;
    }
}
