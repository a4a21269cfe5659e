// Stand-in for TaCZ: com.tacz.guns.entity.EntityKineticBullet (a bullet that knows its ammo id)
package com.tacz.guns.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Projectile {
    // stand-in helper: the "tacz:bullet" entity type
    public static final EntityType<EntityKineticBullet> TYPE = EntityType.register("tacz:bullet", EntityKineticBullet::new);

    private ResourceLocation ammoId;

    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) {
        super(type, level);
    }

    public ResourceLocation getAmmoId() { return ammoId; }

    // stand-in helper
    public void setAmmoId(ResourceLocation ammoId) { this.ammoId = ammoId; }
}
