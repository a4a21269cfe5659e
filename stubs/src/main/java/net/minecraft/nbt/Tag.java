// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.Tag (an NBT value with Minecraft's type ids)
package net.minecraft.nbt;

public interface Tag {
    byte TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_ANY_NUMERIC = 99;

    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();
}
