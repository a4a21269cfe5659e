// Stand-in for Forge 47: client.event.RegisterGuiOverlaysEvent (fired on the mod bus, client only)
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final String modId;
    private final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();

    // stand-in helper: ids given to registerAbove live in this mod's namespace
    public RegisterGuiOverlaysEvent(String modId) { this.modId = modId; }

    /** The stand-in draws every vanilla overlay first, so "above" only keeps the registration order. */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(modId, id);
        if (overlays.putIfAbsent(key, overlay) != null) throw new IllegalStateException("Duplicate overlay id " + key);
    }

    // stand-in helper: registered overlays in drawing order
    public Map<ResourceLocation, IGuiOverlay> overlays() { return Collections.unmodifiableMap(overlays); }
}
