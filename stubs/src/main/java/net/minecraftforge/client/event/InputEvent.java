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

    /** A mouse click: Pre before the game acts on it (cancelable), Post after it (not cancelable). */
    public static abstract class MouseButton extends InputEvent {
        protected MouseButton(int button, int action, int modifiers) { }

        @Cancelable
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) { super(button, action, modifiers); }
        }

        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) { super(button, action, modifiers); }
        }
    }

    /** A key press, after the game acted on it; not cancelable. */
    public static class Key extends InputEvent {
        public Key(int key, int scanCode, int action, int modifiers) { }
    }
}
