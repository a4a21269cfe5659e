// Stand-in for Forge 47: registries.DeferredRegister
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Registration follows insertion order; each entry is written straight into the registry whose
 * identity matches the event, and its RegistryObject is filled right after.
 */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Entry<T>> entries = new LinkedHashMap<>();
    private boolean busRegistered;
    private boolean seenRegisterEvent;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> ro = new RegistryObject<>(id);
        if (entries.putIfAbsent(id, new Entry<>(ro, sup)) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return ro;
    }

    public void register(IEventBus bus) {
        if (busRegistered) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        busRegistered = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) return;
        seenRegisterEvent = true;
        for (Map.Entry<ResourceLocation, Entry<T>> e : entries.entrySet()) {
            T value = e.getValue().sup.get();
            registry.register(e.getKey(), value);
            e.getValue().fill(value);
        }
    }

    private record Entry<T>(RegistryObject<? extends T> ro, Supplier<? extends T> sup) {
        @SuppressWarnings("unchecked")
        void fill(T value) { ((RegistryObject<T>) ro).updateReference(value); }
    }
}
