// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ProjectileWeaponItem (bows and crossbows)
package net.minecraft.world.item;

import java.util.function.Predicate;

public abstract class ProjectileWeaponItem extends Item {
    /** ARROW_ONLY */
    public static final Predicate<ItemStack> f_43005_ = stack -> stack.m_41720_() == Items.ARROW;

    protected ProjectileWeaponItem(Item.Properties properties) { super(properties); }

    /** getAllSupportedProjectiles: ammunition found in the inventory */
    public abstract Predicate<ItemStack> m_6437_();

    /** getSupportedHeldProjectiles: ammunition taken from a hand */
    public Predicate<ItemStack> m_6442_() { return m_6437_(); }
}
