// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.NumericTag (base of the number tags)
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    /** getAsNumber */
    public abstract Number m_8103_();

    @Override public Tag m_6426_() { return this; } // immutable
    /** getAsString */
    public String m_7916_() { return m_8103_().toString(); }
    /**
     * Gives the bare number here, while the game appends a type letter, as in 1.5d or 3L.
     */
    @Override public String toString() { return m_7916_(); }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.m_7060_() == m_7060_() && n.m_8103_().equals(m_8103_());
    }
    @Override public int hashCode() { return m_8103_().hashCode(); }
}
