/*
 * On each client tick's END phase, decides whether the local player wants to block, meaning no
 * f_91080_ screen, f_92095_.m_90857_() true and not stunned, and sends that through ModMessages
 * only when it differs from the last value sent. While f_91074_ or f_91073_ is null it resets the
 * last-sent flag and clears StaminaClientState.
 */
package com.yourname.damageoverhaul.client;

import com.yourname.damageoverhaul.registry.ModMessages;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端生命周期 hook：
 * - 在 {@link TickEvent.Phase#END} 每 tick 根据使用键是否按下、是否打开界面、是否处于眩晕，
 *   计算本地格挡意图，变化时通过 {@link ModMessages} 发给服务端；
 * - 眩晕结束 tick 从玩家持久化数据的 {@link #STUN_END_TICK_KEY} 读取。
 */
@Mod.EventBusSubscriber(modid = "damageoverhaul", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class WeaponBlockClientHandler {

    private static final String STUN_END_TICK_KEY = "damageoverhaul.stun_end_tick";

    /**
     * Being reset on leaving a world means the next world sends a packet only once blocking is
     * wanted.
     */
    private static boolean lastSentBlocking = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            lastSentBlocking = false;
            StaminaClientState.clear(); // 退出世界清空体力 HUD
            return;
        }

        // 客户端只判断是否按住使用键、未被眩晕且没有打开界面，结果按增量上报。
        boolean want = mc.f_91080_ == null
                && mc.f_91066_.f_92095_.m_90857_()
                && !isStunned(mc.f_91074_, mc);

        if (want != lastSentBlocking) {
            lastSentBlocking = want;
            ModMessages.sendBlockStateToServer(want);
        }
    }

    private static boolean isStunned(Player player, Minecraft mc) {
        long endTick = player.getPersistentData().m_128454_(STUN_END_TICK_KEY);
        // A stored end tick of zero or less counts as no stun; otherwise the stun lasts while
        // f_91073_.m_46467_() is below it.
        return endTick > 0L && mc.f_91073_.m_46467_() < endTick;
    }
}
