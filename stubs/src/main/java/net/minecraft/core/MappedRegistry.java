// Stand-in for Minecraft 1.20.1: net.minecraft.core.MappedRegistry (the map behind a Registry)
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final String name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(String name) { this.name = name; }

    @Override public synchronized ResourceLocation m_7981_(T value) { return byValue.get(value); }
    @Override public synchronized T m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }
    @Override public synchronized boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    /**
     * The game freezes its registries after loading and then refuses new entries, but this stub
     * never freezes, so a late register still succeeds.
     */
    @Override public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + name);
        if (byValue.containsKey(value)) throw new IllegalStateException("Object registered twice in registry " + name + ": " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override public String toString() { return "Registry[" + name + "]"; }
}
