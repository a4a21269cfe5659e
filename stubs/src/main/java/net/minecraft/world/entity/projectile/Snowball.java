// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.projectile.Snowball
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) { super(type, level); }

    public Snowball(Level level, LivingEntity shooter) {
        this(EntityType.SNOWBALL, level);
        shotBy(shooter);
    }

    @Override protected Item m_7881_() { return Items.SNOWBALL; }
}
