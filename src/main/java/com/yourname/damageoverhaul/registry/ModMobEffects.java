/*
 * Registers four status effects per damage type and turns the active ones into per-type modifier
 * maps. registerAll adds entries named like fire_damage_up for each type in ModEnchantments' list,
 * and registerBus hands MOB_EFFECTS to the event bus. Both public queries go through sumModifiers,
 * which reads ConfigLoader's per-level values for each active DamageTypeEffect and subtracts the
 * down kinds from the up kinds.
 */
package com.yourname.damageoverhaul.registry;

import com.yourname.damageoverhaul.config.ConfigLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 按伤害类型注册的状态效果：每个类型各有抗性提升 / 抗性降低 / 增伤 / 减伤四种。
 */
public class ModMobEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "damageoverhaul");

    /** 效果种类：注册名后缀、分类与颜色 */
    public enum Kind {
        RESISTANCE_UP("resistance_up", MobEffectCategory.BENEFICIAL, 0x4A7FD0),
        RESISTANCE_DOWN("resistance_down", MobEffectCategory.HARMFUL, 0x7A4A2A),
        DAMAGE_UP("damage_up", MobEffectCategory.BENEFICIAL, 0xD04A3A),
        DAMAGE_DOWN("damage_down", MobEffectCategory.HARMFUL, 0x5A5A5A);

        /**
         * suffix forms the registration name; category and color go to MobEffect's constructor.
         */
        final String suffix;
        final MobEffectCategory category;
        final int color;

        Kind(String suffix, MobEffectCategory category, int color) {
            this.suffix = suffix;
            this.category = category;
            this.color = color;
        }
    }

    /** 为每个伤害类型注册四种效果，注册名形如 fire_resistance_up */
    public static void registerAll() {
        for (String type : ModEnchantments.getInitialDamageTypes()) {
            for (Kind kind : Kind.values()) {
                // The lambda captures type and kind, so each supplier builds its own effect when
                // registration runs.
                MOB_EFFECTS.register(type + "_" + kind.suffix, () -> new DamageTypeEffect(type, kind));
            }
        }
    }

    public static void registerBus(IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }

    /** 实体身上各类型的增伤修正（小数，增伤减去减伤）；药水效果功能关闭时为空 */
    public static Map<String, Float> getTypeDamageModifier(LivingEntity entity) {
        return sumModifiers(entity, false);
    }

    /** 实体身上各类型的抗性修正（百分比，抗性提升减去抗性降低）；药水效果功能关闭时为空 */
    public static Map<String, Float> getTypeResistanceModifier(LivingEntity entity) {
        return sumModifiers(entity, true);
    }

    private static Map<String, Float> sumModifiers(LivingEntity entity, boolean resistance) {
        // The disabled case returns an immutable empty map, so callers must not write into the
        // result.
        if (!ConfigLoader.isMobEffectsEnabled()) return Collections.emptyMap();
        Map<String, Float> result = new HashMap<>();
        for (MobEffectInstance instance : entity.m_21220_()) {
            if (!(instance.m_19544_() instanceof DamageTypeEffect effect)) continue;
            ConfigLoader.MobEffectValues values = ConfigLoader.getMobEffectValues(effect.damageType);
            if (values == null) continue;
            // Each kind feeds only one of the two queries; the other gets 0 and skips the effect.
            float perLevel = switch (effect.kind) {
                case RESISTANCE_UP -> resistance ? values.resistUpPerLevel : 0f;
                case RESISTANCE_DOWN -> resistance ? -values.resistDownPerLevel : 0f;
                case DAMAGE_UP -> resistance ? 0f : values.damageUpPerLevel;
                case DAMAGE_DOWN -> resistance ? 0f : -values.damageDownPerLevel;
            };
            // Amplifier 0 is level 1: fire_damage_up at amplifier 2 with 0.1 per level adds 0.3,
            // and fire_damage_down at amplifier 0 with 0.05 per level adds -0.05, leaving 0.25 for
            // fire.
            if (perLevel == 0f) continue;
            // 等级 = 倍率 + 1
            result.merge(effect.damageType, (instance.m_19564_() + 1) * perLevel, Float::sum);
        }
        return result;
    }

    // =========================================================
    //  按类型的状态效果类
    // =========================================================

    public static class DamageTypeEffect extends MobEffect {
        public final String damageType;
        public final Kind kind;

        /**
         * The stored type and kind let sumModifiers tell instances of this one class apart.
         */
        public DamageTypeEffect(String damageType, Kind kind) {
            super(kind.category, kind.color);
            this.damageType = damageType;
            this.kind = kind;
        }
    }
}
