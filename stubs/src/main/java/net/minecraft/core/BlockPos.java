// Stand-in for Minecraft 1.20.1: net.minecraft.core.BlockPos (integer block position)
package net.minecraft.core;

/**
 * Unlike the game's BlockPos, this stub does not extend Vec3i and has no coordinate getters.
 */
public class BlockPos {
    private final int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** containing: the block holding the point */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** below */
    public BlockPos m_7495_() { return new BlockPos(x, y - 1, z); }

    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
