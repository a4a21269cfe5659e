// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.Enchantment
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public abstract class Enchantment {
    public enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }

    private final Rarity rarity;
    /** category */
    public final EnchantmentCategory f_44672_;

    /**
     * The slots argument is dropped, whereas the game keeps it to find the equipped items that an
     * enchantment acts on.
     */
    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.f_44672_ = category;
    }

    /** getRarity */
    public Rarity m_44699_() { return rarity; }
    /** getMaxLevel */
    public int m_6586_() { return 1; }
    /** getMinCost */
    public int m_6183_(int level) { return 1 + level * 10; }
    /** getMaxCost */
    public int m_6175_(int level) { return m_6183_(level) + 5; }

    /** Forge: whether the enchanting table may put this on the stack */
    public boolean canApplyAtEnchantingTable(ItemStack stack) { return f_44672_.m_7454_(stack.m_41720_()); }

    /** getDescriptionId: enchantment.<ns>.<path> */
    public String m_44704_() {
        ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(this);
        return id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override public String toString() { return m_44704_(); }
}
