// Stand-in for Minecraft 1.20.1: net.minecraft.core.registries.BuiltInRegistries (the game's registries)
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new MappedRegistry<>("entity_type");
    /** ITEM */
    public static final Registry<Item> f_257033_ = new MappedRegistry<>("item");
    /** BLOCK */
    public static final Registry<Block> f_256975_ = new MappedRegistry<>("block");
    /** ENCHANTMENT */
    public static final Registry<Enchantment> f_256876_ = new MappedRegistry<>("enchantment");
    /** MOB_EFFECT */
    public static final Registry<MobEffect> f_256974_ = new MappedRegistry<>("mob_effect");
    /** ATTRIBUTE */
    public static final Registry<Attribute> f_256951_ = new MappedRegistry<>("attribute");

    static {
        // Vanilla content: the content classes only list their objects (they never touch this class
        // while loading), so there is no class-init cycle and no lock-order deadlock between threads.
        Blocks.VANILLA.forEach((id, v) -> f_256975_.register(new ResourceLocation(id), v));
        Items.VANILLA.forEach((id, v) -> f_257033_.register(new ResourceLocation(id), v));
        EntityType.VANILLA.forEach((id, v) -> f_256780_.register(new ResourceLocation(id), v));
        Attributes.VANILLA.forEach((id, v) -> f_256951_.register(new ResourceLocation(id), v));
    }

    private BuiltInRegistries() {}
}
