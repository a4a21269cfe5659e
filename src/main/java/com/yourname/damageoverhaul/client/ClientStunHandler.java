/*
 * Enforces a stun on the local client whenever the player's persistent data holds a future
 * game-time tick under the stun key. The client tick clears movement and key state and removes the
 * key once the stun has expired. The input-update and key handlers check the same condition before
 * cancelling or zeroing input.
 */
package com.yourname.damageoverhaul.client;

import com.yourname.damageoverhaul.DamageOverhaulMod;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 击晕状态客户端表现：
 * - 每 tick 清空移动输入、取消跳跃与潜行、松开攻击与使用键，并中断 Better Combat 挥砍
 * - 移动输入每 tick 按按键重建，故在重建之后、移动之前再清空一次
 * - 拦截交互按键（攻击 / 使用 / 选取）
 * - 无 GUI 打开时拦截鼠标按键（键盘无可取消的原始按键事件，移动 / 跳跃 / 潜行在输入更新时清空）
 */
@Mod.EventBusSubscriber(modid = DamageOverhaulMod.MOD_ID, value = Dist.CLIENT)
public class ClientStunHandler {

    /**
     * Stores the absolute game time, in ticks, at which the stun ends.
     */
    private static final String STUN_END_TICK_KEY = "damageoverhaul.stun_end_tick";

    private static boolean isLocalPlayerStunned() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return false;
        // getLong returns 0 for a missing key, so an absent key means the player is not stunned.
        long endTick = player.getPersistentData().m_128454_(STUN_END_TICK_KEY);
        // The end tick itself is no longer stunned; for example, with an end of 1200, time 1199 is
        // stunned and time 1200 is not.
        return endTick > 0 && mc.f_91073_.m_46467_() < endTick;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.f_108618_ == null || mc.f_91073_ == null) return;

        long endTick = mc.f_91074_.getPersistentData().m_128454_(STUN_END_TICK_KEY);
        if (endTick <= 0) return;

        if (mc.f_91073_.m_46467_() >= endTick) {
            // Removing the expired key makes later ticks return early at the endTick check.
            mc.f_91074_.getPersistentData().m_128473_(STUN_END_TICK_KEY);
            return;
        }

        // 本地玩家在击晕期间：清空移动输入 + 取消跳跃 / 潜行 + 松开攻击 / 使用键
        mc.f_91074_.f_108618_.f_108567_ = 0.0F;
        mc.f_91074_.f_108618_.f_108566_ = 0.0F;
        mc.f_91074_.f_108618_.f_108572_ = false;
        mc.f_91074_.f_108618_.f_108573_ = false;
        mc.f_91066_.f_92096_.m_7249_(false);
        mc.f_91066_.f_92095_.m_7249_(false);
        // 中断 Better Combat 挥砍动画（每 tick 执行）
        BetterCombatCompat.interruptSwing();
    }

    /**
     * 击晕期间清空移动输入 + 取消跳跃 / 潜行：此事件在输入按按键重建之后、玩家移动之前发出。
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Reuses the same expiry check, so this handler stops acting on the same tick the client
        // tick would clear the key.
        if (!isLocalPlayerStunned()) return;
        event.getInput().f_108567_ = 0.0F;
        event.getInput().f_108566_ = 0.0F;
        event.getInput().f_108572_ = false;
        event.getInput().f_108573_ = false;
    }

    /**
     * 击晕期间拦截交互按键（攻击、使用、选取）。
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (isLocalPlayerStunned()) event.setCanceled(true);
    }

    /**
     * 无 GUI 打开时，击晕期间拦截鼠标按键。
     */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        // While any screen is open, mouse clicks still reach it, for example inventory slots or
        // menu buttons.
        if (mc.f_91080_ != null) return; // GUI 打开时让 GUI 自己处理
        if (isLocalPlayerStunned()) event.setCanceled(true);
    }
}
