// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.FloatTag (a float tag, type id 5)
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); } // stand-in helper

    @Override public byte m_7060_() { return 5; }
    @Override public Number m_8103_() { return value; }
}
