// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.DoubleTag (a double tag, type id 6)
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); } // stand-in helper

    @Override public byte m_7060_() { return 6; }
    @Override public Number m_8103_() { return value; }
}
