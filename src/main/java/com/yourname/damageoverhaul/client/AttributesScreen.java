/*
 * Draws a centered, non-pausing panel of the player's internal attributes using values read from
 * InternalAttributesClient on every frame. init places the panel from the screen size, and render
 * chooses between a two-line state message and up to nine attribute rows. Each row shows a level
 * label, a points suffix and an XP bar that fills by current XP over the XP needed, or turns gold
 * at the maximum level.
 */
package com.yourname.damageoverhaul.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/**
 * 内在属性展示 Screen。
 * <p>
 * 显示内容：
 * <ul>
 *   <li>最多 9 个属性的 名称 / 等级 / 加点数(带<code>+N</code>) / 经验进度条</li>
 *   <li>满级属性：显示满级提示并使用醒目色填充条</li>
 *   <li>未启用：屏幕显示未启用占位提示</li>
 *   <li>休眠（属性由外部模组接管）：屏幕显示休眠占位提示</li>
 * </ul>
 * 数据源：{@link InternalAttributesClient}。
 * <p>
 * 不暂停游戏（{@link #m_7043_()} 返回 false）。
 */
public class AttributesScreen extends Screen {

    // ===== 面板尺寸 =====
    private static final int PANEL_W = 240;
    /**
     * The header plus nine rows take 38 + 9 × 22 = 236 px, leaving 12 px of bottom padding inside
     * the 248 px panel.
     */
    private static final int PANEL_H = 248;
    private static final int HEADER_H = 38;
    private static final int ROW_H = 22;
    private static final int ROWS = 9;

    // ===== 颜色 =====
    private static final int COLOR_PANEL_BG       = 0xF0101014;
    private static final int COLOR_PANEL_BORDER   = 0xFF4A4A55;
    private static final int COLOR_TITLE          = 0xFFFFFFFF;
    private static final int COLOR_SUBTITLE       = 0xFFB0B0C0;
    private static final int COLOR_NAME           = 0xFFE8E8F0;
    private static final int COLOR_POINTS         = 0xFF9AA0FF;   // "+N" 点数色
    private static final int COLOR_BAR_BG         = 0xFF22222A;
    private static final int COLOR_BAR_FILL       = 0xFF80FF20;   // 绿色
    private static final int COLOR_BAR_TEXT       = 0xFF101010;   // 满级横条文字（暗色，与金色填充对比）
    private static final int COLOR_MAX            = 0xFFFFD54A;   // 满级金色

    /**
     * Top-left corner of the panel, recomputed in init so the panel stays centered whenever the
     * screen is resized.
     */
    private int left, top;

    public AttributesScreen() {
        super(Component.m_237115_("screen.damageoverhaul.attributes_title"));
    }

    @Override
    protected void m_7856_() {
        // Centers the panel; for example, a 480 × 360 screen gives left = (480 − 240) / 2 = 120
        // and top = (360 − 248) / 2 = 56.
        left = (this.f_96543_ - PANEL_W) / 2;
        top = (this.f_96544_ - PANEL_H) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // 背景遮罩
        this.m_280273_(g);

        // 面板背景
        g.m_280509_(left, top, left + PANEL_W, top + PANEL_H, COLOR_PANEL_BG);
        // Four 1 px strips draw the top, bottom, left and right edges over the filled background.
        g.m_280509_(left,                 top,                      left + PANEL_W, top + 1,            COLOR_PANEL_BORDER);
        g.m_280509_(left,                 top + PANEL_H - 1,        left + PANEL_W, top + PANEL_H,      COLOR_PANEL_BORDER);
        g.m_280509_(left,                 top,                      left + 1,        top + PANEL_H,     COLOR_PANEL_BORDER);
        g.m_280509_(left + PANEL_W - 1,   top,                      left + PANEL_W, top + PANEL_H,      COLOR_PANEL_BORDER);

        // 主标题
        g.m_280653_(this.f_96547_, this.f_96539_, left + PANEL_W / 2, top + 12, COLOR_TITLE);

        // 状态分支：2 = 休眠（外部接管），0 = 未启用
        int state = InternalAttributesClient.getState();
        // Any state other than 2 or 0 falls through and draws the attribute rows.
        if (state == 2) {
            drawStateMessage(g, Component.m_237115_("screen.damageoverhaul.sleeping_1"),
                                Component.m_237115_("screen.damageoverhaul.sleeping_2"));
            return;
        }
        if (state == 0) {
            drawStateMessage(g, Component.m_237115_("screen.damageoverhaul.disabled_1"),
                                Component.m_237115_("screen.damageoverhaul.disabled_2"));
            return;
        }

        // 副标题
        g.m_280653_(this.f_96547_, Component.m_237115_("screen.damageoverhaul.attributes_subtitle"),
                left + PANEL_W / 2, top + 26, COLOR_SUBTITLE);

        // 属性行
        List<String> names = InternalAttributesClient.getNames();
        int rowsTop = top + HEADER_H;
        // Names past the ninth are not drawn, because the panel height fits only ROWS rows.
        for (int i = 0; i < names.size() && i < ROWS; i++) {
            renderRow(g, names.get(i), rowsTop + i * ROW_H);
        }
    }

    private void renderRow(GuiGraphics g, String name, int rowTop) {
        int contentLeft  = left + 12;
        int contentRight = left + PANEL_W - 12;

        int level     = InternalAttributesClient.getLevel(name);
        int base      = InternalAttributesClient.getBaseLevel(name);
        // Points spent above the base level, clamped at zero; for example, level 5 with base 3
        // shows " (+2)".
        int effective = Math.max(0, level - base);

        // 行 1：属性名（左） + 等级/点数（右）
        g.m_280614_(this.f_96547_,
                Component.m_237115_("attribute.damageoverhaul." + name),
                contentLeft, rowTop + 2, COLOR_NAME, false);

        Component levelComp = Component.m_237110_(
                "screen.damageoverhaul.attributes_level", level);
        int levelW = this.f_96547_.m_92852_(levelComp);
        String pointsText = " (+" + effective + ")";
        int pointsW = this.f_96547_.m_92895_(pointsText);
        // Right-aligned pair: the points text sits flush against contentRight, and the level label
        // is placed immediately to its left using both measured widths.
        g.m_280056_(this.f_96547_, pointsText, contentRight - pointsW, rowTop + 2, COLOR_POINTS, false);
        g.m_280614_(this.f_96547_, levelComp, contentRight - pointsW - levelW, rowTop + 2, COLOR_NAME, false);

        // 行 2：经验进度条
        int barTop = rowTop + 12;
        int barH = 9;
        // With 12 px margins on each side, the bar spans 240 − 24 = 216 px.
        int barW = contentRight - contentLeft;

        // 底板
        g.m_280509_(contentLeft, barTop, contentRight, barTop + barH, COLOR_BAR_BG);

        int max = InternalAttributesClient.getMaxLevel(name);
        // At or above the maximum level, the gold fill covers the whole bar and no XP figures are
        // shown.
        if (level >= max) {
            // 满级：金色填充 + 满级提示
            g.m_280509_(contentLeft, barTop, contentRight, barTop + barH, COLOR_MAX);
            g.m_280653_(this.f_96547_,
                    Component.m_237115_("screen.damageoverhaul.attributes_max"),
                    (contentLeft + contentRight) / 2, barTop + 1, COLOR_BAR_TEXT);
        } else {
            double cur = InternalAttributesClient.getXp(name);
            double required = InternalAttributesClient.xpRequired(name, level);
            // Clamped to the range 0 to 1, and 0 when the requirement is not positive, which
            // avoids a division by zero; for example, 30 XP out of 120 gives 0.25 and a 54 px
            // fill.
            float ratio = required > 0 ? (float) Math.max(0, Math.min(1, cur / required)) : 0f;
            int fillW = Math.round(barW * ratio);
            if (fillW > 0) {
                g.m_280509_(contentLeft, barTop, contentLeft + fillW, barTop + barH, COLOR_BAR_FILL);
            }
            // 经验文字：当前/所需
            Component xpComp = Component.m_237110_(
                    "screen.damageoverhaul.attributes_xp",
                    (long) Math.floor(cur), (long) Math.ceil(required));
            // 经验文字用白色
            g.m_280653_(this.f_96547_, xpComp,
                    (contentLeft + contentRight) / 2, barTop + 1, 0xFFFFFFFF);
        }
    }

    /** 状态消息（休眠/未启用）居中双行 */
    private void drawStateMessage(GuiGraphics g, Component line1, Component line2) {
        // The two lines sit 14 px above and 6 px below the vertical center of the panel.
        int cx = left + PANEL_W / 2;
        int cy = top + PANEL_H / 2;
        g.m_280653_(this.f_96547_, line1, cx, cy - 14, COLOR_SUBTITLE);
        g.m_280653_(this.f_96547_, line2, cx, cy + 6,  COLOR_SUBTITLE);
    }

    /** 不暂停游戏 */
    @Override
    public boolean m_7043_() { return false; }
}
