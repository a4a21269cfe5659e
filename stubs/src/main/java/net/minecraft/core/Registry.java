// Stand-in for Minecraft 1.20.1: net.minecraft.core.Registry (id <-> object lookup)
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** getKey: null when not registered */
    ResourceLocation m_7981_(T value);

    /** get: null when absent */
    T m_7745_(ResourceLocation id);

    /** containsKey */
    boolean m_7804_(ResourceLocation id);

    // stand-in helper: adds an entry; a taken id or an already registered object is an error
    <V extends T> V register(ResourceLocation id, V value);
}
