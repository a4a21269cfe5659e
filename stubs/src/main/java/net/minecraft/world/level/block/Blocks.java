// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.Blocks (the vanilla blocks used here)
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public class Blocks {
    // stand-in helper: vanilla blocks by id; BuiltInRegistries registers them
    public static final Map<String, Block> VANILLA = new LinkedHashMap<>();

    public static final Block AIR = vanilla("air");
    public static final Block STONE = vanilla("stone");

    private static Block vanilla(String id) {
        Block block = new Block();
        VANILLA.put(id, block);
        return block;
    }
}
