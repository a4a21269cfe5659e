/*
 * Supplies attribute points for scaling from either MoreAttributes attribute values or this mod's
 * internal attribute levels. init checks the mod list once and caches the result in present, which
 * isPresent, isScalingActive and getEffectivePoints all read. getEffectivePoints builds its map in
 * the order of ConfigLoader's scaling attribute list.
 */
package com.yourname.damageoverhaul.integration;

import com.yourname.damageoverhaul.capability.InternalAttributes;
import com.yourname.damageoverhaul.capability.InternalAttributesCapability;
import com.yourname.damageoverhaul.config.ConfigLoader;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MoreAttributes ↔ 本模组 属性点数桥接。
 *
 * <p>安装 MoreAttributes 时读取其 {@code moreattributes:<name>} 属性值作为点数；
 * 否则使用本模组内在属性能力中的等级（减去基础等级）。</p>
 */
public class MoreAttributesBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|MoreAttributes");
    private static final String MOD_ID = "moreattributes";

    private static boolean initialized = false;
    private static boolean present = false;

    /** 只检测一次 MoreAttributes 是否加载。 */
    private static synchronized void init() {
        if (initialized) return;
        initialized = true;
        // The check happens once, so the answer stays fixed for the rest of the run.
        present = ModList.get().isLoaded(MOD_ID);
        if (present) {
            LOGGER.info("[MoreAttributes] 已检测到 MoreAttributes，属性点数由其接管");
        }
    }

    /** 是否安装 MoreAttributes。 */
    public static boolean isPresent() { init(); return present; }

    /** 属性缩放是否有点数来源（MoreAttributes 或 内置属性系统）。 */
    public static boolean isScalingActive() {
        // True when either point source exists, MoreAttributes being installed or internal
        // attributes enabled in config.
        return isPresent() || ConfigLoader.isInternalAttributesEnabled();
    }

    /**
     * 玩家各缩放属性的有效点数：属性名 → 点数。
     * MoreAttributes 存在时取其属性值，否则取内在属性等级超出基础等级的部分（不低于 0）。
     */
    public static Map<String, Integer> getEffectivePoints(Player player) {
        Map<String, Integer> points = new LinkedHashMap<>();
        if (isPresent()) {
            for (String name : ConfigLoader.getScalingAttributes()) {
                Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(MOD_ID, name));
                // 未注册的属性跳过
                if (attr == null) continue;
                // The attribute value is cast to int, truncating: 4.9 becomes 4 points.
                points.put(name, (int) player.m_21133_(attr));
            }
            return points;
        }
        // Without the capability the map comes back empty rather than filled with zeros.
        InternalAttributes cap = player.getCapability(InternalAttributesCapability.INTERNAL).resolve().orElse(null);
        if (cap == null) return points;
        // Level 5 with base 1 gives 4 points; level 0 with base 1 clamps to 0.
        for (String name : ConfigLoader.getScalingAttributes()) {
            // 与属性界面显示的 "+N" 一致：等级 - 基础等级，下限 0
            points.put(name, Math.max(0, cap.getLevel(name) - ConfigLoader.getInternalBaseLevel(name)));
        }
        return points;
    }
}
