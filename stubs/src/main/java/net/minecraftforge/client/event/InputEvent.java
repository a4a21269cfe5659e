// Stand-in for Forge 47: client.event.InputEvent (the host posts these before acting on input; cancelled = ignored)
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) { }
    }

    @Cancelable
    public static class MouseButton extends InputEvent {
    }

    @Cancelable
    public static class Key extends InputEvent {
    }
}
