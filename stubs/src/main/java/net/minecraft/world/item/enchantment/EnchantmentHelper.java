// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.EnchantmentHelper
// Enchantments live in the stack's NBT: list "Enchantments" (books: "StoredEnchantments") of {id:"ns:path", lvl:short}.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    private static String key(ItemStack stack) {
        return stack.m_41720_() instanceof EnchantedBookItem ? "StoredEnchantments" : "Enchantments";
    }

    /** getEnchantments: enchantment -> level, in stored order; unknown ids are skipped */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        if (stack.m_41619_() || tag == null) return result;
        ListTag list = tag.m_128437_(key(stack), Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment e = id == null ? null : BuiltInRegistries.f_256876_.m_7745_(id);
            // A repeated id keeps its first level here, unlike Minecraft, which overwrites it with
            // the later one.
            if (e != null) result.putIfAbsent(e, Math.max(0, Math.min(255, entry.m_128451_("lvl"))));
        }
        return result;
    }

    /** setEnchantments: replaces the stack's enchantment list with the map */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            ResourceLocation id = e.getKey() == null ? null : BuiltInRegistries.f_256876_.m_7981_(e.getKey());
            if (id == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", id.toString());
            entry.m_128376_("lvl", (short) (int) e.getValue());
            list.add(entry);
        }
        // For an enchanted book, Minecraft merges each entry into the stored list, while this stub
        // replaces the whole list.
        if (!list.isEmpty()) stack.m_41784_().m_128365_(key(stack), list);
        else if (stack.m_41783_() != null) stack.m_41783_().m_128473_(key(stack));
    }
}
