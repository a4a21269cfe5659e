// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.player.Inventory (36 items, 4 armour, 1 off hand)
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int ITEMS = 36, ARMOR_START = 36, OFFHAND_SLOT = 40;

    /** selected hotbar slot (0-8) */
    public int f_35977_;
    private final ItemStack[] slots = new ItemStack[41];

    public Inventory(Player player) {
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    /** getContainerSize: items 0-35, armour 36-39 (feet..head), off hand 40 */
    public int m_6643_() { return slots.length; }

    /** getItem */
    public synchronized ItemStack m_8020_(int i) { return i >= 0 && i < slots.length ? slots[i] : ItemStack.f_41583_; }

    /** setItem */
    public synchronized void m_6836_(int i, ItemStack stack) { slots[i] = stack == null ? ItemStack.f_41583_ : stack; }

    /** getSelected */
    public ItemStack m_36056_() { return m_8020_(f_35977_); }

    // stand-in helper: puts the stack into the first empty item slot; false when full
    public synchronized boolean add(ItemStack stack) {
        for (int i = 0; i < ITEMS; i++) {
            if (slots[i].m_41619_()) {
                slots[i] = stack;
                return true;
            }
        }
        return false;
    }
}
