/*
 * Holds one player's per-attribute levels and experience, keyed by attribute name, and converts
 * them to and from an NBT compound with "levels" and "xp" sub-tags. A level that was never set is
 * read as the configured base level at lookup time, so only changed attributes have to be stored.
 * Experience that was never set reads as 0. copyFrom and deserializeNBT both replace the whole
 * contents rather than merging.
 */
package com.yourname.damageoverhaul.capability;

import com.yourname.damageoverhaul.config.ConfigLoader;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * 内在属性能力数据：玩家每个属性的等级与当前经验（按属性名）。
 * <p>
 * 从未设置过等级的属性读作配置中的基础等级（{@link ConfigLoader#getInternalBaseLevel}）。
 */
public class InternalAttributes {

    /**
     * Insertion-ordered, so the serialized tag and the copies handed out for sync list attributes
     * in the order they were first set.
     */
    private final Map<String, Integer> levels = new LinkedHashMap<>();
    private final Map<String, Double> xp = new LinkedHashMap<>();

    /** 已记录的等级（副本，用于同步包） */
    public Map<String, Integer> getLevels() { return new LinkedHashMap<>(levels); }

    /** 已记录的经验（副本，用于同步包） */
    public Map<String, Double> getXpMap() { return new LinkedHashMap<>(xp); }

    /** 未设置过的属性返回配置的基础等级 */
    public int getLevel(String name) {
        Integer level = levels.get(name);
        return level != null ? level : ConfigLoader.getInternalBaseLevel(name);
    }

    public void setLevel(String name, int level) { levels.put(name, level); }

    /** 未记录经验的属性为 0 */
    public double getXp(String name) { return xp.getOrDefault(name, 0.0); }

    public void setXp(String name, double value) { xp.put(name, value); }

    /** 死亡重生时整体复制旧玩家的数据 */
    public void copyFrom(InternalAttributes other) {
        // Clearing first makes attributes absent from the source fall back to the base level
        // instead of keeping stale values from this instance.
        levels.clear();
        levels.putAll(other.levels);
        xp.clear();
        xp.putAll(other.xp);
    }

    public CompoundTag serializeNBT() {
        CompoundTag levelTag = new CompoundTag();
        for (Map.Entry<String, Integer> e : levels.entrySet()) levelTag.m_128405_(e.getKey(), e.getValue());
        CompoundTag xpTag = new CompoundTag();
        for (Map.Entry<String, Double> e : xp.entrySet()) xpTag.m_128347_(e.getKey(), e.getValue());

        CompoundTag tag = new CompoundTag();
        tag.m_128365_("levels", levelTag);
        tag.m_128365_("xp", xpTag);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // 缺失的 "levels" / "xp" 读作空表，即全部属性回到基础等级、经验为 0。
        levels.clear();
        xp.clear();
        CompoundTag levelTag = tag.m_128469_("levels");
        for (String name : levelTag.m_128431_()) levels.put(name, levelTag.m_128451_(name));
        CompoundTag xpTag = tag.m_128469_("xp");
        for (String name : xpTag.m_128431_()) xp.put(name, xpTag.m_128459_(name));
    }
}
