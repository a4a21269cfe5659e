// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.Item (an item kind: durability, modifiers)
package net.minecraft.world.item;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class Item {
    /** id of the main-hand attack damage modifier of weapons and tools */
    public static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.nameUUIDFromBytes("base_attack_damage".getBytes(StandardCharsets.UTF_8));

    private final int maxDamage;

    public Item(Item.Properties properties) {
        this.maxDamage = properties.maxDamage;
    }

    /** getMaxDamage */
    public int m_41462_() { return maxDamage; }
    /** isEdible: no item here is food */
    public boolean m_41472_() { return false; }

    /** getDescriptionId: item.<ns>.<path> */
    public String m_5524_() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getName */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5524_()); }

    /** getDefaultAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    /** Forge: the stack's attribute modifiers for the slot */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return m_7167_(slot);
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "unregistered_item" : id.m_135815_();
    }

    /**
     * Setting durability here changes nothing else, whereas the game's durability setting also
     * limits the stack size to 1.
     */
    public static class Properties {
        int maxDamage;

        /** durability */
        public Properties m_41503_(int durability) { maxDamage = durability; return this; }
    }
}
