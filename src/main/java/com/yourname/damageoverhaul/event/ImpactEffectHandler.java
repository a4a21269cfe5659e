/*
 * Applies knockback, a stun and a mob AI pause to a target when the attacker's main-hand weapon
 * has a guard-break value above the target's toughness, and lifts the AI pause later from a
 * living-tick handler. checkImpact resolves the weapon config, then the named impact effect, and
 * stores end ticks as absolute game time in the target's persistent data. onLivingTick reads the
 * AI key back and restores AI once game time reaches it. Toughness adds configured armor values,
 * race base toughness and charm toughness from CharmEffectHandler.
 */
package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.config.RaceConfigLoader;
import com.yourname.damageoverhaul.registry.ModMessages;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 削韧冲击：攻击者主手武器的削韧值超过目标韧性时，按冲击效果击退、击晕目标并暂停生物 AI。
 */
@Mod.EventBusSubscriber(modid = "damageoverhaul")
public class ImpactEffectHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|Impact");

    /** 击晕结束 tick（游戏时间），客户端由 ClientStunHandler 读取 */
    private static final String STUN_END_TICK_KEY = "damageoverhaul.stun_end_tick";
    /** AI 暂停结束 tick（游戏时间） */
    private static final String AI_PAUSE_END_TICK_KEY = "damageoverhaul.ai_pause_end_tick";

    /** 未被格挡的命中结算后调用：判定削韧并施加冲击效果 */
    public static void checkImpact(LivingEntity target, DamageSource source) {
        // Returns unless the damage source's entity is a living one; the weapon is read from that
        // attacker's main hand.
        if (!(source.m_7639_() instanceof LivingEntity attacker)) return;
        String weaponId = itemId(attacker.m_21205_());
        if (weaponId == null) return;
        ConfigLoader.WeaponGuardBreak wgb = ConfigLoader.getWeaponGuardBreak(weaponId);
        if (wgb == null || wgb.impactEffect == null) return;
        float toughness = getToughness(target);
        // Guard break must strictly exceed toughness: a weapon with 5 against toughness 5 has no
        // effect.
        if (wgb.guardBreak <= toughness) return;
        ConfigLoader.ImpactEffect effect = ConfigLoader.getImpactEffect(wgb.impactEffect);
        if (effect == null) return;

        // 按攻击者水平朝向换算方向：前后沿朝向，左右垂直于朝向（正值向左），上下沿 Y 轴
        double yaw = Math.toRadians(attacker.m_146908_());
        // At yaw 0 forward is (0, 0, 1) and left is (1, 0, 0); at yaw 90 degrees forward becomes
        // (-1, 0, 0) and left (0, 0, 1).
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double lx = Math.cos(yaw), lz = Math.sin(yaw);
        double x = fx * effect.forwardBackward + lx * effect.leftRight;
        double y = effect.upDown;
        double z = fz * effect.forwardBackward + lz * effect.leftRight;
        double len = Math.sqrt(x * x + y * y + z * z);
        // The direction is normalized and scaled to distance, so only the ratio of the three
        // components matters: forwardBackward 3, upDown 4 and distance 2 give length 5, scale 0.4,
        // so 1.2 forward and 1.6 up. A zero direction or zero distance leaves velocity untouched.
        if (len > 1e-6 && effect.distance != 0) {
            double scale = effect.distance / len;
            target.m_20256_(new Vec3(x * scale, y * scale, z * scale));
            target.f_19864_ = true;
        }

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        // 击晕：写入结束 tick，玩家同步到其客户端
        if (effect.durationTick > 0) {
            // The end is absolute game time, so a later hit replaces the end tick rather than
            // adding to the remaining stun.
            long stunEnd = now + effect.durationTick;
            tag.m_128356_(STUN_END_TICK_KEY, stunEnd);
            if (target instanceof ServerPlayer player) {
                ModMessages.sendStunToPlayer(player, player.m_19879_(), stunEnd);
            }
        }
        // AI 暂停：原本就无 AI 且不是本模组暂停的生物不处理，免得到期时被误恢复
        if (effect.aiPauseTick > 0 && target instanceof Mob mob
                && (!mob.m_21525_() || tag.m_128454_(AI_PAUSE_END_TICK_KEY) > 0)) {
            // A mob that already lacks AI reaches this line only if the key holds a positive end
            // tick, so only pauses set here are renewed and later restored; the end tick is reset
            // to now plus aiPauseTick.
            mob.m_21557_(true);
            tag.m_128356_(AI_PAUSE_END_TICK_KEY, now + effect.aiPauseTick);
        }

        LOGGER.info("[Impact] {} 用 {} 冲击 {}：削韧 {} > 韧性 {}，效果={}，距离={}，击晕={}tick，AI暂停={}tick",
                attacker.m_7755_().getString(), weaponId, target.m_7755_().getString(),
                wgb.guardBreak, toughness, effect.id, effect.distance, effect.durationTick, effect.aiPauseTick);
    }

    /** 目标韧性 = 护甲栏韧性之和 + 玩家种族基础韧性 + 携带饰品韧性 */
    private static float getToughness(LivingEntity target) {
        float total = 0f;
        // Each armor slot adds its configured toughness; empty, unregistered or unconfigured slots
        // add nothing.
        for (ItemStack armor : target.m_6168_()) {
            String id = itemId(armor);
            if (id == null) continue;
            ConfigLoader.ArmorToughness at = ConfigLoader.getArmorToughness(id);
            if (at != null) total += at.toughness;
        }
        // Race and charm toughness apply only to players; other living targets use armor alone.
        if (target instanceof Player player) {
            Float raceToughness = RaceConfigLoader.getPlayerRaceToughness(player);
            if (raceToughness != null) total += raceToughness;
            total += CharmEffectHandler.getToughness(player);
        }
        return total;
    }

    private static String itemId(ItemStack stack) {
        // Null, empty or unregistered items give null, which callers treat as having no config.
        if (stack == null || stack.m_41619_()) return null;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id == null ? null : id.toString();
    }

    /** AI 暂停到期后恢复生物 AI */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        CompoundTag tag = mob.getPersistentData();
        long endTick = tag.m_128454_(AI_PAUSE_END_TICK_KEY);
        // A missing key reads as 0, meaning no pause; with end tick 100 the AI returns on the
        // first tick whose game time is 100 or later.
        if (endTick <= 0 || mob.m_9236_().m_46467_() < endTick) return;
        mob.m_21557_(false);
        // Removing the key stops later ticks from re-enabling AI and makes checkImpact treat a mob
        // without AI as not paused by this code.
        tag.m_128473_(AI_PAUSE_END_TICK_KEY);
    }
}
