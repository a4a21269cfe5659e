// Stand-in for Forge 47: registries.ForgeRegistries (views over Minecraft's BuiltInRegistries)
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

/**
 * Each registry is a thin view over a vanilla built-in registry, and register writes straight
 * through with no lock check, unlike Forge, which rejects registrations outside RegisterEvent.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new View<>(BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = new View<>(BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new View<>(BuiltInRegistries.f_256951_);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new View<>(BuiltInRegistries.f_256876_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new View<>(BuiltInRegistries.f_256780_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new View<>(BuiltInRegistries.f_256974_);

    // stand-in helper: the order the loader fires RegisterEvent in (blocks, then items, then the rest)
    public static List<IForgeRegistry<?>> all() {
        return List.of(BLOCKS, ITEMS, ATTRIBUTES, ENCHANTMENTS, ENTITY_TYPES, MOB_EFFECTS);
    }

    private static final class View<V> implements IForgeRegistry<V> {
        private final Registry<V> registry;

        View(Registry<V> registry) { this.registry = registry; }

        @Override public V getValue(ResourceLocation key) { return registry.m_7745_(key); }
        @Override public void register(ResourceLocation key, V value) { registry.register(key, value); }
    }
}
