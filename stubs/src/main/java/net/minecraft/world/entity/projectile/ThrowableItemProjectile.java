// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.projectile.ThrowableItemProjectile (a thrown item)
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    /** getDefaultItem */
    protected abstract Item m_7881_();

    /** getItem: the thrown stack, or one of the default item */
    public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; }

    // stand-in helper: the stack this projectile carries (copied, count 1)
    public void setItem(ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        if (!copy.m_41619_()) copy.m_41764_(1);
        this.item = copy;
    }
}
