// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.EntityType (entity kind: factory and size)
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    // stand-in helper: vanilla types by id; BuiltInRegistries registers them
    public static final Map<String, EntityType<?>> VANILLA = new LinkedHashMap<>();

    public static final EntityType<Player> PLAYER = vanilla("player", null, 0.6f, 1.8f);
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, 0.6f, 1.95f);
    public static final EntityType<Arrow> ARROW = vanilla("arrow", Arrow::new, 0.5f, 0.5f);
    public static final EntityType<Snowball> SNOWBALL = vanilla("snowball", Snowball::new, 0.25f, 0.25f);

    private final EntityFactory<T> factory;
    final float height;

    // stand-in ctor (the game builds types with EntityType.Builder)
    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, float w, float h) {
        EntityType<T> type = new EntityType<>(factory, w, h);
        VANILLA.put(id, type);
        return type;
    }

    // stand-in helper: a new type registered as id ("ns:path" or "path" for minecraft:path), 0.6 x 1.8
    public static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory) {
        return register(id, factory, 0.6f, 1.8f);
    }

    // stand-in helper
    public static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation(id), new EntityType<>(factory, width, height));
    }

    /** create: a new entity of this type in the level, or null when the type cannot be summoned */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** getDescriptionId: entity.<ns>.<path> */
    public String m_20675_() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        return id == null ? "unregistered_entity_type" : id.toString();
    }
}
