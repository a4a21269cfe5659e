// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.TooltipFlag (normal / advanced tooltips)
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    /** isAdvanced */
    boolean m_7050_();
}
