// Stand-in for Forge 47: registries.RegistryObject (filled when its DeferredRegister sees RegisterEvent)
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * The value is set only by its DeferredRegister, not looked up by id in the registry as in Forge.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    @Override
    public T get() {
        T v = value;
        if (v == null) throw new NullPointerException("Registry Object not present: " + id);
        return v;
    }

    public T orElse(T other) {
        T v = value;
        return v != null ? v : other;
    }

    void updateReference(T value) { this.value = value; }
}
