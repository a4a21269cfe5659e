/*
 * Holds one player's race id as capability data, where an empty string means no race has been
 * chosen. It can be copied from another instance and written to or read from NBT under the key
 * "race".
 */
package com.yourname.damageoverhaul.capability;

import net.minecraft.nbt.CompoundTag;

/**
 * 种族能力数据：玩家当前所属种族 id（空串 = 未选择）。
 */
public class PlayerRace {

    private String raceId = "";

    public String getRaceId() { return raceId; }

    /**
     * Null is stored as the empty string, so hasRace and serializeNBT never see a null id.
     */
    public void setRaceId(String id) { this.raceId = id == null ? "" : id; }

    public boolean hasRace() { return !raceId.isEmpty(); }

    public void copyFrom(PlayerRace other) { this.raceId = other.raceId; }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("race", raceId);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // A tag without "race" resets the id to empty, which hasRace reports as no race.
        this.raceId = tag.m_128441_("race") ? tag.m_128461_("race") : "";
    }
}
