// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.projectile.Projectile (an entity with an owner)
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** getOwner */
    public Entity m_19749_() { return owner; }
    /** setOwner */
    public void m_5602_(Entity owner) { this.owner = owner; }

    // stand-in helper: owned by the shooter, placed at its eyes, facing its way
    protected void shotBy(Entity shooter) {
        m_5602_(shooter);
        m_7678_(shooter.m_20185_(), shooter.m_20186_() + shooter.m_20192_() - 0.1, shooter.m_20189_(),
                shooter.m_146908_(), shooter.m_146909_());
    }
}
