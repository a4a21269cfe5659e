// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ArmorItem (armour points in its slot)
package net.minecraft.world.item;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final int defense;
    private final UUID modifierId;

    // stand-in ctor: the game derives slot and defense from a material and an armour type
    public ArmorItem(EquipmentSlot slot, int defense, Item.Properties properties) {
        super(properties);
        this.slot = slot;
        this.defense = defense;
        this.modifierId = UUID.nameUUIDFromBytes(("armor_modifier_" + slot).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only an armour modifier is given, whereas the game's armour also adds toughness, and adds
     * knockback resistance when its material has any.
     */
    @Override public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot != this.slot ? ImmutableMultimap.of() : ImmutableMultimap.of(Attributes.f_22284_,
                new AttributeModifier(modifierId, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
    }
}
