/*
 * Lets the local player browse the race list held in RaceClientState and send the chosen race id
 * to the server. m_7856_ centres the panel, preselects the row whose id equals the player's own
 * race and adds the confirm button. m_88315_ redraws the list window and detail column each frame
 * from the current list, m_6050_ shifts that window by one row per wheel event, and m_6375_ turns
 * a click in the list column into a new selected index. All of them share left, top, selected and
 * scrollOffset, so left and top must be set by m_7856_ before drawing or click tests give sensible
 * positions. confirmSelection sends a RaceSelectPacket only for an in-range index and then calls
 * m_7379_.
 */
package com.yourname.damageoverhaul.client;

import com.yourname.damageoverhaul.registry.ModMessages;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * 本地选种族界面（纯客户端 Screen，无容器）。
 * 种族列表与当前种族取自 {@link RaceClientState}，确认后向服务端发送 {@code RaceSelectPacket}。
 */
public class RaceSelectionScreen extends Screen {

    // ── 布局 ──
    private static final int PANEL_W = 340;
    private static final int PANEL_H = 214;
    private static final int LIST_W = 130;
    private static final int HEADER_H = 24;
    private static final int ROW_H = 18;
    /**
     * Nine rows of 18 px span 162 px from rowsTop; this count also caps scrollOffset in m_6050_
     * and decides when the page counter appears.
     */
    private static final int VISIBLE_ROWS = 9;

    // ── 配色（ARGB） ──
    private static final int COLOR_PANEL_BG        = 0xF0101014;
    private static final int COLOR_PANEL_BORDER    = 0xFF4A4A55;
    private static final int COLOR_TITLE           = 0xFFFFFFFF;
    private static final int COLOR_ROW             = 0xFFE8E8F0;
    private static final int COLOR_ROW_HOVER       = 0xFF9AA0FF;
    private static final int COLOR_ROW_SELECTED    = 0xFF80FF20;
    private static final int COLOR_ROW_BG_HOVER    = 0x30282F45;
    private static final int COLOR_ROW_BG_SELECTED = 0x30204818;
    private static final int COLOR_SECTION         = 0xFFB0B0C0;
    private static final int COLOR_VALUE           = 0xFFE8E8F0;

    private int left;
    private int top;
    /**
     * Index into RaceClientState.getRaces(), not a race id, so it follows list position if the
     * list changes; -1 means nothing chosen, and m_88315_ resets an index past the end to 0 or -1.
     */
    private int selected = -1;   // 选中种族在列表中的索引
    /**
     * Index of the first drawn race, set only by m_6050_, which clamps it to 0..max(0, size - 9).
     */
    private int scrollOffset = 0;
    private Button confirmButton;

    public RaceSelectionScreen() {
        super(Component.m_237115_("screen.damageoverhaul.race_title"));
    }

    @Override
    protected void m_7856_() {
        // Centres the panel: with f_96543_ = 480, left = (480 - 340) / 2 = 70.
        this.left = (this.f_96543_ - PANEL_W) / 2;
        this.top = (this.f_96544_ - PANEL_H) / 2;

        // 默认选中当前已选种族（若无则 -1 表示未选）
        List<ModMessages.RaceSyncPacket.RaceSummary> races = RaceClientState.getRaces();
        String ownId = RaceClientState.getOwnRaceId();
        // If no race id equals the player's own id, selected keeps its value, so a fresh screen
        // stays at -1 and shows the none text.
        for (int i = 0; i < races.size(); i++) {
            if (races.get(i).id.equals(ownId)) { selected = i; break; }
        }

        // 确认按钮
        this.confirmButton = Button.m_253074_(
                        Component.m_237115_("screen.damageoverhaul.race_confirm"),
                        b -> confirmSelection())
                .m_252987_(left + PANEL_W - 92, top + PANEL_H - 24, 82, 18)
                .m_253136_();
        // The button built above is 82x18 at right - 92, bottom - 24, so it ends 10 px inside the
        // right edge and 6 px above the bottom; pressing it runs confirmSelection.
        this.m_142416_(this.confirmButton);
    }

    private void confirmSelection() {
        List<ModMessages.RaceSyncPacket.RaceSummary> races = RaceClientState.getRaces();
        // Rejects the -1 state and an index left over after the list shrank, so no packet goes out
        // without a real race.
        if (selected < 0 || selected >= races.size()) return;
        String raceId = races.get(selected).id;
        ModMessages.CHANNEL.sendToServer(new ModMessages.RaceSelectPacket(raceId));
        // The screen closes only after a packet was sent; an invalid index returns above and
        // leaves it open.
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        // 主面板
        g.m_280509_(left, top, left + PANEL_W, top + PANEL_H, COLOR_PANEL_BG);
        // Four 1-pixel strips trace the border over the background fill.
        g.m_280509_(left, top, left + PANEL_W, top + 1, COLOR_PANEL_BORDER);
        g.m_280509_(left, top + PANEL_H - 1, left + PANEL_W, top + PANEL_H, COLOR_PANEL_BORDER);
        g.m_280509_(left, top, left + 1, top + PANEL_H, COLOR_PANEL_BORDER);
        g.m_280509_(left + PANEL_W - 1, top, left + PANEL_W, top + PANEL_H, COLOR_PANEL_BORDER);

        // 标题
        g.m_280653_(this.f_96547_, this.f_96539_, left + PANEL_W / 2, top + 8, COLOR_TITLE);

        List<ModMessages.RaceSyncPacket.RaceSummary> races = RaceClientState.getRaces();

        // ── 左侧列表 ──
        int listTop = top + HEADER_H;
        // listBottom = top + 186, ending both columns 28 px above the panel bottom so the confirm
        // button row stays clear.
        int listBottom = top + PANEL_H - (HEADER_H + 4);
        int rowsTop = listTop + 4;
        // 校正 selected 边界
        if (selected >= races.size()) selected = races.isEmpty() ? -1 : 0;

        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int idx = scrollOffset + row;
            // Stops early when fewer than nine races remain after scrollOffset.
            if (idx >= races.size()) break;
            int ry = rowsTop + row * ROW_H;
            // The hover box is ROW_H - 2 = 16 px tall, leaving a 2 px gap between highlighted
            // rows.
            boolean hover = mouseX >= left + 8 && mouseX < left + 8 + LIST_W
                    && mouseY >= ry && mouseY < ry + ROW_H - 2;
            // The selected background wins over hover, so a hovered selected row keeps its
            // selected colour.
            if (idx == selected) {
                g.m_280509_(left + 8, ry, left + 8 + LIST_W, ry + ROW_H - 2, COLOR_ROW_BG_SELECTED);
            } else if (hover) {
                g.m_280509_(left + 8, ry, left + 8 + LIST_W, ry + ROW_H - 2, COLOR_ROW_BG_HOVER);
            }
            int color = idx == selected ? COLOR_ROW_SELECTED
                    : hover ? COLOR_ROW_HOVER : COLOR_ROW;
            ModMessages.RaceSyncPacket.RaceSummary r = races.get(idx);
            String text = RaceClientState.displayName(r).getString();
            g.m_280056_(this.f_96547_, text, left + 12, ry + 4, color, false);
            // Marks the player's current race with a dot near the row's right end, whatever row is
            // selected.
            if (r.id.equals(RaceClientState.getOwnRaceId())) {
                g.m_280056_(this.f_96547_, "●", left + 8 + LIST_W - 10, ry + 4, COLOR_ROW_SELECTED, false);
            }
        }

        // 列表分页提示
        if (races.size() > VISIBLE_ROWS) {
            // Shows the visible range 1-based: with 12 races and scrollOffset 3 it reads 4-12/12.
            String pageText = (scrollOffset + 1) + "-" + Math.min(races.size(), scrollOffset + VISIBLE_ROWS) + "/" + races.size();
            g.m_280056_(this.f_96547_, pageText, left + 8, listBottom - 8, COLOR_SECTION, false);
        }

        // ── 右侧详情 ──
        int dividerX = left + 8 + LIST_W + 6;
        g.m_280509_(dividerX, listTop, dividerX + 1, listBottom, COLOR_PANEL_BORDER);

        int detailX = dividerX + 8;
        // dividerX = left + 144 and detailX = left + 152, so detailW = 340 - 10 - 152 = 178 px,
        // the width all detail text is wrapped to.
        int detailW = left + PANEL_W - 10 - detailX;
        int y = listTop + 2;

        // Each section advances y by its own line count, stacking name, description, resistances,
        // toughness, unarmed split and attributes in that fixed order.
        if (selected >= 0 && selected < races.size()) {
            ModMessages.RaceSyncPacket.RaceSummary r = races.get(selected);
            // 名称
            Component name = RaceClientState.displayName(r).m_130940_(ChatFormatting.YELLOW);
            g.m_280614_(this.f_96547_, name, detailX, y, COLOR_VALUE, false);
            y += 12;

            // 描述
            List<FormattedCharSequence> desc = this.f_96547_.m_92923_(RaceClientState.displayDescription(r), detailW);
            // The description wraps to detailW, so each extra 10 px line pushes every later
            // section down.
            for (FormattedCharSequence ln : desc) {
                g.m_280649_(this.f_96547_, ln, detailX, y, COLOR_SECTION, false);
                y += 10;
            }
            y += 4;

            // 抗性
            if (!r.resistances.isEmpty()) {
                g.m_280614_(this.f_96547_,
                        Component.m_237115_("screen.damageoverhaul.race_resistances")
                                .m_130940_(ChatFormatting.AQUA),
                        detailX, y, COLOR_SECTION, false);
                y += 10;
                for (Map.Entry<String, Float> e : r.resistances.entrySet()) {
                    // Values are signed and rounded, so 12.6 prints as +13%.
                    String line = "  " + e.getKey() + ": " + formatSigned(e.getValue()) + "%";
                    g.m_280056_(this.f_96547_, line, detailX, y, COLOR_VALUE, false);
                    y += 10;
                    // Stops once y passes listBottom - 30 so long maps are cut short instead of
                    // running past the column; the unarmed and attribute sections use the same
                    // cut-off.
                    if (y > listBottom - 30) break;
                }
            }

            // 韧性
            if (r.baseToughness != 0f) {
                g.m_280614_(this.f_96547_,
                        Component.m_237110_("screen.damageoverhaul.race_toughness",
                                formatSigned(r.baseToughness)),
                        detailX, y, COLOR_SECTION, false);
                y += 10;
            }

            // 拳击分布
            if (r.unarmedDistribution != null && !r.unarmedDistribution.isEmpty()) {
                g.m_280614_(this.f_96547_,
                        Component.m_237115_("screen.damageoverhaul.race_unarmed")
                                .m_130940_(ChatFormatting.AQUA),
                        detailX, y, COLOR_SECTION, false);
                y += 10;
                // Fractions are printed as percentages, so 0.25 shows as 25%, and all entries are
                // joined into one string before wrapping.
                StringBuilder sb = new StringBuilder("  ");
                for (Map.Entry<String, Float> e : r.unarmedDistribution.entrySet()) {
                    // The builder starts with a two-space indent, so a length above 2 means an
                    // entry is already present and needs a separator.
                    if (sb.length() > 2) sb.append(", ");
                    sb.append(e.getKey()).append(" ")
                            .append(String.format("%.0f%%", e.getValue() * 100f));
                }
                List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(sb.toString()), detailW);
                for (FormattedCharSequence ln : lines) {
                    g.m_280649_(this.f_96547_, ln, detailX, y, COLOR_VALUE, false);
                    y += 10;
                    if (y > listBottom - 30) break;
                }
            }

            // 内部属性
            if (!r.internalAttributeLevels.isEmpty()) {
                g.m_280614_(this.f_96547_,
                        Component.m_237115_("screen.damageoverhaul.race_attrs")
                                .m_130940_(ChatFormatting.AQUA),
                        detailX, y, COLOR_SECTION, false);
                y += 10;
                StringBuilder sb = new StringBuilder("  ");
                for (Map.Entry<String, Integer> e : r.internalAttributeLevels.entrySet()) {
                    if (sb.length() > 2) sb.append(", ");
                    // Each key is translated under attribute.damageoverhaul. and followed by its
                    // level, giving text such as " Lv.3".
                    sb.append(Component.m_237115_("attribute.damageoverhaul." + e.getKey()).getString())
                            .append(" Lv.").append(e.getValue());
                }
                List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(sb.toString()), detailW);
                for (FormattedCharSequence ln : lines) {
                    g.m_280649_(this.f_96547_, ln, detailX, y, COLOR_VALUE, false);
                    y += 10;
                    if (y > listBottom - 30) break;
                }
            }

        } else {
            // Reached when selected is -1, for example when no listed race matches the player's
            // own race.
            g.m_280614_(this.f_96547_, Component.m_237115_("screen.damageoverhaul.race_none_detail"),
                    detailX, y, COLOR_SECTION, false);
        }

        // Calling super last draws the confirm button above the panel fill.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Adds "+" for zero and positive values and rounds to a whole number: 12.6 gives "+13", -4.2
     * gives "-4".
     */
    private static String formatSigned(float v) {
        return (v >= 0 ? "+" : "") + String.format("%.0f", v);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        List<ModMessages.RaceSyncPacket.RaceSummary> races = RaceClientState.getRaces();
        int maxOffset = Math.max(0, races.size() - VISIBLE_ROWS);
        // Math.signum moves exactly one row per wheel event whatever its size, and a positive
        // delta lowers the offset; with 12 races maxOffset is 3.
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        List<ModMessages.RaceSyncPacket.RaceSummary> races = RaceClientState.getRaces();
        int listTop = top + HEADER_H;
        int rowsTop = listTop + 4;
        if (mouseX >= left + 8 && mouseX < left + 8 + LIST_W) {
            // The cast truncates toward zero, so points up to 18 px above rowsTop also give row 0
            // and are rejected by the mouseY >= rowsTop test; mouseY = rowsTop + 40 gives row 2.
            int row = (int) ((mouseY - rowsTop) / ROW_H);
            int idx = scrollOffset + row;
            if (row >= 0 && idx >= 0 && idx < races.size() && mouseY >= rowsTop
                    && mouseY < top + PANEL_H - (HEADER_H + 4)) {
                selected = idx;
                return true;
            }
        }
        // Clicks outside the list band, including on the confirm button, fall through to super.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6913_() { return true; }
}
