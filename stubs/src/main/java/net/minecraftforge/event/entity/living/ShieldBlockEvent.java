// Stand-in for Forge 47: event.entity.living.ShieldBlockEvent (cancelled = the shield does not block)
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blockedDamage) {
        super(blocker);
    }
}
