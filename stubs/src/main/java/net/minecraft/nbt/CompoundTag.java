// Stand-in for Minecraft 1.20.1: net.minecraft.nbt.CompoundTag (string-keyed map of tags)
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, but the game's compound uses a hash map, so its getAllKeys
     * order is not insertion order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    /** copy */
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** put */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public Tag get(String key) { return tags.get(key); } // stand-in helper

    /** putString */
    public void m_128359_(String key, String value) { m_128365_(key, StringTag.m_129297_(value)); }
    /** putBoolean */
    public void m_128379_(String key, boolean value) { m_128365_(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }
    /** putByte */
    public void m_128344_(String key, byte value) { m_128365_(key, ByteTag.valueOf(value)); }
    /** putShort */
    public void m_128376_(String key, short value) { m_128365_(key, ShortTag.valueOf(value)); }
    /** putInt */
    public void m_128405_(String key, int value) { m_128365_(key, IntTag.valueOf(value)); }
    /** putLong */
    public void m_128356_(String key, long value) { m_128365_(key, LongTag.valueOf(value)); }
    public void putLong(String key, long value) { m_128356_(key, value); }
    /** putFloat */
    public void m_128350_(String key, float value) { m_128365_(key, FloatTag.valueOf(value)); }
    /** putDouble */
    public void m_128347_(String key, double value) { m_128365_(key, DoubleTag.valueOf(value)); }

    /**
     * Reads go through Number conversions, which cut fractions toward zero, while the game's float
     * and double tags floor them, so a stored -1.5 gives -1 here but -2 in the game.
     */
    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.m_8103_() : 0;
    }

    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    /** getByte */
    public byte m_128445_(String key) { return number(key).byteValue(); }
    /** getShort */
    public short m_128448_(String key) { return number(key).shortValue(); }
    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }
    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }
    public long getLong(String key) { return m_128454_(key); }
    /** getFloat */
    public float m_128457_(String key) { return number(key).floatValue(); }
    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }

    /** getString: "" when missing or not a string */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    /** getCompound: a new, unattached compound when missing or not a compound */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the list when present, of the given element type (or empty); else a new, unattached list */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == type)) return list;
        return new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains with a type id; 99 matches any number */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        if (tag.m_7060_() == type) return true;
        return type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
