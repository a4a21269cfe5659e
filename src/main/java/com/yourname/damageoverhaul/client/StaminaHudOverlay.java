/*
 * Draws a 120x4 stamina bar centred 48 px above the screen bottom from StaminaClientState.
 * ModBusEvents registers one instance above the hotbar overlay, and render returns early when the
 * mod id checked in isParCoolLoaded is loaded, when the state is hidden, when f_91074_ is null, or
 * when f_91066_.f_92062_ is set. Otherwise it draws a dark frame, a fill whose width and colour
 * follow the stamina fraction, and a blinking red tint at or below 15%.
 */
package com.yourname.damageoverhaul.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * 体力 HUD：屏幕底部中央的细条。
 * - 绿色（>60%） → 黄色（30–60%） → 红色（≤30%）
 * - 客户端根据 {@link StaminaClientState} 渲染
 *
 * <p><b>parcool 兼容性：</b>运行时检测 parcool 是否加载，加载则本 HUD 完全让位。</p>
 */
public class StaminaHudOverlay implements IGuiOverlay {

    private static final String OVERLAY_ID = "damageoverhaul_stamina";

    @Mod.EventBusSubscriber(
            modid = "damageoverhaul",
            bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static class ModBusEvents {
        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                    OVERLAY_ID, new StaminaHudOverlay());
        }
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick,
                       int screenWidth, int screenHeight) {
        // parcool 加载时完全让位。
        if (isParCoolLoaded()) return;
        if (!StaminaClientState.isVisible()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return;

        float ratio = StaminaClientState.getFraction();

        int barWidth = 120;
        int barHeight = 4;
        int barX = (screenWidth - barWidth) / 2;
        int barY = screenHeight - 48;

        // 背景
        graphics.m_280509_(barX - 1, barY - 1, barX + barWidth + 1, barY + barHeight + 1, 0xB0000000);

        // 填充
        int fillColor = colorFor(ratio);
        // The cast truncates: ratio 0.5 fills 60 px, and below 1/120 the width is 0 and the fill
        // is skipped.
        int fillWidth = (int) (barWidth * ratio);
        if (fillWidth > 0) {
            graphics.m_280509_(barX, barY, barX + fillWidth, barY + barHeight, fillColor);
        }

        // 低体力闪烁提示（≤15%）
        if (ratio <= 0.15f && mc.f_91074_.f_19797_ % 20 < 10) {
            graphics.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0x40FF0000);
        }
    }

    /**
     * Thresholds are strict: exactly 0.6 is yellow, exactly 0.3 is red, and 0.45 is yellow.
     */
    private static int colorFor(float ratio) {
        if (ratio > 0.6f) return 0xFF3FBF3F; // 绿
        if (ratio > 0.3f) return 0xFFD9C23A; // 黄
        return 0xFFC43A2F;                   // 红
    }

    private static boolean isParCoolLoaded() {
        return ModList.get().isLoaded("parcool");
    }
}
