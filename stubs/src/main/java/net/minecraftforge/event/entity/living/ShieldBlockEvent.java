// Stand-in for Forge 47: event.entity.living.ShieldBlockEvent (cancelled = the shield does not block)
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private final float blockedDamage;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blockedDamage) {
        super(blocker);
        this.source = source;
        this.blockedDamage = blockedDamage;
    }

    public DamageSource getDamageSource() { return source; }
    public float getBlockedDamage() { return blockedDamage; }
}
