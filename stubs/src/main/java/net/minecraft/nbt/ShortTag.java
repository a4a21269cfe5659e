// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.ShortTag (a short tag, type id 2)
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    public static ShortTag valueOf(short value) { return new ShortTag(value); } // stand-in helper

    @Override public byte m_7060_() { return 2; }
    @Override public Number m_8103_() { return value; }
}
