// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.IntTag (an int tag, type id 3)
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    public static IntTag valueOf(int value) { return new IntTag(value); } // stand-in helper

    @Override public byte m_7060_() { return 3; }
    @Override public Number m_8103_() { return value; }
}
