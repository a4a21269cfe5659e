// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.LongTag (a long tag, type id 4)
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); } // stand-in helper

    @Override public byte m_7060_() { return 4; }
    @Override public Number m_8103_() { return value; }
}
