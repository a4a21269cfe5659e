// Stand-in for Forge 47: registries.IForgeRegistry
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/**
 * Declares only lookup and registration.
 */
public interface IForgeRegistry<V> {
    V getValue(ResourceLocation key);

    void register(ResourceLocation key, V value);
}
