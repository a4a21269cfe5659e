// Stand-in for Forge 47: common.util.MutableHashedLinkedMap (insertion-ordered; entries removable while iterating)
package net.minecraftforge.common.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forge's class also offers putAfter, putBefore and remove.
 */
public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final Map<K, V> map = new LinkedHashMap<>();

    public V put(K key, V value) { return map.put(key, value); }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() { return map.entrySet().iterator(); }
}
