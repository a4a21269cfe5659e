/*
 * Holds the client's copy of its own race id and the synced race list, both replaced whole by
 * apply. apply may open RaceSelectionScreen automatically, but only once. The display helpers
 * prefer translation keys and fall back to the synced text.
 */
package com.yourname.damageoverhaul.client;

import com.yourname.damageoverhaul.config.RaceConfigLoader;
import com.yourname.damageoverhaul.registry.ModMessages.RaceSyncPacket.RaceSummary;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * 客户端：维护当前玩家的种族 id 与可选种族列表。
 * <p>
 * 数据字段使用 volatile 引用。
 */
public class RaceClientState {

    /**
     * Volatile references let the getters see a finished replacement without locking, because
     * apply swaps whole values and never mutates them.
     */
    private static volatile String ownRaceId = "";
    private static volatile List<RaceSummary> races = Collections.emptyList();

    /** 是否已经自动弹过选择界面（防止重复自动弹出） */
    private static boolean selectionAutoShown = false;

    private RaceClientState() {}

    public static String getOwnRaceId() { return ownRaceId; }

    public static boolean hasRace() { return !ownRaceId.isEmpty(); }

    public static List<RaceSummary> getRaces() { return races; }

    public static RaceSummary getOwnRace() { return getRaceById(ownRaceId); }

    public static RaceSummary getRaceById(String id) {
        if (id == null || id.isEmpty()) return null;
        // Linear scan that returns the first summary whose id matches, or null when none does.
        for (RaceSummary r : races) if (r.id.equals(id)) return r;
        return null;
    }

    /** 刷新数据并在需要时自动弹出种族选择界面 */
    public static void apply(String raceId, List<RaceSummary> summaryList) {
        ownRaceId = raceId == null ? "" : raceId;
        // List.copyOf makes an unmodifiable snapshot and rejects null elements with an exception.
        races = summaryList == null ? Collections.emptyList() : List.copyOf(summaryList);

        // 未选种族 + 列表非空 + 还没自动弹过 → 弹出选择界面
        if (ownRaceId.isEmpty() && !races.isEmpty() && !selectionAutoShown) {
            Minecraft mc = Minecraft.m_91087_();
            // If there is no player yet or the screen is already open, the flag stays false, so a
            // later apply can still open the screen.
            if (mc.f_91074_ != null && !(mc.f_91080_ instanceof RaceSelectionScreen)) {
                selectionAutoShown = true;
                mc.m_91152_(new RaceSelectionScreen());
            }
        }
    }

    /** 主动打开种族选择界面 */
    public static void openSelectionScreen() {
        Minecraft mc = Minecraft.m_91087_();
        // Opens the screen on request, regardless of the auto-show flag or whether a race is
        // already chosen.
        if (mc.f_91074_ != null) mc.m_91152_(new RaceSelectionScreen());
    }

    /** 种族名显示：优先用 lang key，缺失时回退到同步的种族名 */
    public static MutableComponent displayName(RaceSummary race) {
        String key = RaceConfigLoader.nameLangKey(race.id);
        // Checks whether the current language defines the key, because an unknown key would
        // otherwise be shown as the raw key text.
        return Language.m_128107_().m_6722_(key)
                ? Component.m_237115_(key)
                : Component.m_237113_(race.name);
    }

    /** 种族描述显示：同样支持 lang key 优先 */
    public static MutableComponent displayDescription(RaceSummary race) {
        String key = RaceConfigLoader.descLangKey(race.id);
        return Language.m_128107_().m_6722_(key)
                ? Component.m_237115_(key)
                : Component.m_237113_(race.description);
    }
}
