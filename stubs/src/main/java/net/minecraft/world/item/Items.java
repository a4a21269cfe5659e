// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.Items (the vanilla items used here)
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;

public class Items {
    // stand-in helper: vanilla items by id; BuiltInRegistries registers them
    public static final Map<String, Item> VANILLA = new LinkedHashMap<>();

    public static final Item AIR = vanilla("air", new Item(props()));
    public static final Item IRON_SWORD = vanilla("iron_sword", new SwordItem(5, props().m_41503_(250)));
    public static final Item IRON_AXE = vanilla("iron_axe", new AxeItem(8, props().m_41503_(250)));
    public static final Item BOW = vanilla("bow", new BowItem(props().m_41503_(384)));
    /**
     * Arrow and snowball are plain items here, not the game's arrow and snowball item classes, so
     * they have no use behaviour of their own.
     */
    public static final Item ARROW = vanilla("arrow", new Item(props()));
    public static final Item SNOWBALL = vanilla("snowball", new Item(props()));
    public static final Item SHIELD = vanilla("shield", new ShieldItem(props().m_41503_(336)));
    public static final Item IRON_HELMET = vanilla("iron_helmet", new ArmorItem(EquipmentSlot.HEAD, 2, props().m_41503_(165)));
    public static final Item DIAMOND_CHESTPLATE = vanilla("diamond_chestplate", new ArmorItem(EquipmentSlot.CHEST, 8, props().m_41503_(528)));
    public static final Item ENCHANTED_BOOK = vanilla("enchanted_book", new EnchantedBookItem(props()));
    public static final Item STICK = vanilla("stick", new Item(props()));

    private static Item.Properties props() { return new Item.Properties(); }

    private static Item vanilla(String id, Item item) {
        VANILLA.put(id, item);
        return item;
    }
}
