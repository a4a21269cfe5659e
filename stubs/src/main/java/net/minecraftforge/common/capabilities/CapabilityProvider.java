// Stand-in for Forge 47: common.capabilities.CapabilityProvider (base of Entity; holds the attached providers)
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) { this.baseClass = baseClass; }

    /** Posts AttachCapabilitiesEvent for this object and keeps what the handlers attached. */
    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps.clear();
        caps.putAll(event.getCapabilities());
    }

    /** Empty for an unregistered capability and after invalidateCaps() until reviveCaps(). */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Unlike Forge, which hands every capability to the attached providers, this stub returns
        // empty for an unregistered one before asking any.
        if (!valid || cap == null || !cap.isRegistered()) return LazyOptional.empty();
        for (ICapabilityProvider p : caps.values()) {
            LazyOptional<T> r = p.getCapability(cap, side);
            if (r != null && r.isPresent()) return r;
        }
        return LazyOptional.empty();
    }

    public void invalidateCaps() { valid = false; }

    public void reviveCaps() { valid = true; }
}
