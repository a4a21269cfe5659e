// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.Block (a block kind)
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
