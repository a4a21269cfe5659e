// Stand-in for ScGuns: top.ribs.scguns.entity.projectile.ProjectileEntity (a bullet with its ammo, item and firing weapon)
package top.ribs.scguns.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ProjectileEntity extends Projectile {
    // stand-in helper: the "scguns:projectile" entity type
    public static final EntityType<ProjectileEntity> TYPE = EntityType.register("scguns:projectile", ProjectileEntity::new);

    private final ProjectileData projectile = new ProjectileData();
    private ItemStack item = ItemStack.f_41583_;
    private ItemStack weapon = ItemStack.f_41583_;

    public ProjectileEntity(EntityType<? extends ProjectileEntity> type, Level level) {
        super(type, level);
    }

    /** The gun's projectile settings; its item is the ammo. */
    public ProjectileData getProjectile() { return projectile; }

    public ItemStack getItem() { return item; }

    public ItemStack getWeapon() { return weapon; }

    // stand-in helper
    public void setAmmoItem(Item ammo) { projectile.item = ammo; }

    // stand-in helper
    public void setItem(ItemStack item) { this.item = item; }

    // stand-in helper
    public void setWeapon(ItemStack weapon) { this.weapon = weapon; }

    public static class ProjectileData {
        private Item item;

        public Item getItem() { return item; }
    }
}
