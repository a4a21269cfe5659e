/*
 * Defines two client key bindings, registers them on the mod bus, and polls them once per client
 * tick to open either the attributes screen or the race selection screen. Polling acts only in the
 * END phase and only while a player exists and no screen is open. Because of the else-if, at most
 * one screen opens per tick, and the attributes key is checked first.
 */
package com.yourname.damageoverhaul.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端按键：
 * - K：打开内在属性界面 {@link AttributesScreen}；
 * - J：打开种族选择界面（{@link RaceClientState#openSelectionScreen()}）。
 * <p>
 * 仅在没有打开任何界面且玩家存在时响应。
 */
@Mod.EventBusSubscriber(modid = "damageoverhaul", value = Dist.CLIENT)
public class ClientKeyMappings {

    /**
     * Shared category key, so both bindings are grouped together in the controls list.
     */
    private static final String CATEGORY = "key.categories.damageoverhaul";

    /** 默认键 K（GLFW_KEY_K = 75） */
    public static final KeyMapping ATTRIBUTES =
            new KeyMapping("key.damageoverhaul.attributes", 75, CATEGORY);
    /** 默认键 J（GLFW_KEY_J = 74） */
    public static final KeyMapping RACE_SELECTION =
            new KeyMapping("key.damageoverhaul.race_selection", 74, CATEGORY);

    /** mod 总线：注册按键 */
    @Mod.EventBusSubscriber(modid = "damageoverhaul", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusEvents {
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(ATTRIBUTES);
            event.register(RACE_SELECTION);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client tick events fire for both START and END. Filtering to one phase handles each tick
        // once instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // 已有界面或尚未进入世界时不处理按键
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        if (ATTRIBUTES.m_90859_()) {
            mc.m_91152_(new AttributesScreen());
        } else if (RACE_SELECTION.m_90859_()) {
            RaceClientState.openSelectionScreen();
        }
    }
}
