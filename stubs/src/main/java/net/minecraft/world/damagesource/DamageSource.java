// Stand-in for Minecraft 1.20.1: net.minecraft.world.damagesource.DamageSource (what dealt a hit)
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    // stand-in ctor: e.g. ("player", arrow, shooter), ("mob", zombie, zombie), ("lava", null, null)
    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getMsgId */
    public String m_19385_() { return msgId; }

    /** getEntity: the entity responsible (the shooter for a projectile) */
    public Entity m_7639_() { return causingEntity; }

    /** getDirectEntity: the entity that hit (the projectile itself) */
    public Entity m_7640_() { return directEntity; }

    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
