// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.ByteTag (a byte tag, type id 1)
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); } // stand-in helper

    @Override public byte m_7060_() { return 1; }
    @Override public Number m_8103_() { return value; }
}
