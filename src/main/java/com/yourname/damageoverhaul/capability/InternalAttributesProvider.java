/*
 * Gives each player one InternalAttributes instance. The instance is exposed only when the
 * INTERNAL capability is requested, and saving and loading the player's data is passed straight to
 * that instance's NBT methods.
 */
package com.yourname.damageoverhaul.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * 内在属性能力提供者：由 InternalAttributesEvents.onAttachCaps 挂到每个玩家上，
 * 数据随玩家一起存档。
 */
public class InternalAttributesProvider implements ICapabilitySerializable<CompoundTag> {

    public static final ResourceLocation ID = new ResourceLocation("damageoverhaul", "internal_attributes");

    private final InternalAttributes data = new InternalAttributes();
    /**
     * Created once per provider, so every lookup returns the same data object. orEmpty returns an
     * empty optional for any other capability.
     */
    private final LazyOptional<InternalAttributes> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return InternalAttributesCapability.INTERNAL.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() { return data.serializeNBT(); }

    @Override
    public void deserializeNBT(CompoundTag tag) { data.deserializeNBT(tag); }
}
