/*
 * Gives each player one PlayerRace instance. It is returned only for
 * PlayerRaceCapability.INSTANCE, and saving and loading go through that instance's NBT methods.
 */
package com.yourname.damageoverhaul.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * 种族能力提供者：由 RaceEvents.onAttachCaps 挂到每个玩家上，数据随玩家一起存档。
 */
public class PlayerRaceProvider implements ICapabilitySerializable<CompoundTag> {

    public static final ResourceLocation ID = new ResourceLocation("damageoverhaul", "player_race");

    private final PlayerRace data = new PlayerRace();
    /**
     * One optional per provider, so repeated lookups share the same data. The side argument is not
     * consulted.
     */
    private final LazyOptional<PlayerRace> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return PlayerRaceCapability.INSTANCE.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() { return data.serializeNBT(); }

    @Override
    public void deserializeNBT(CompoundTag tag) { data.deserializeNBT(tag); }
}
