// Stand-in for Forge 47: event.entity.living.BabyEntitySpawnEvent
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class BabyEntitySpawnEvent extends Event {
    private final Player causedByPlayer;

    /**
     * Takes the player directly, while Forge works it out from the parents.
     */
    public BabyEntitySpawnEvent(Player causedByPlayer) { this.causedByPlayer = causedByPlayer; }

    public Player getCausedByPlayer() { return causedByPlayer; }
}
