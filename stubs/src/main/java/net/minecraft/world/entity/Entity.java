// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.Entity (id, uuid, type, position, motion, data)
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    /** the literal name; null = the type's translated name */
    protected String name;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean sprinting;
    private volatile boolean removed;
    private CompoundTag persistentData;
    private final RandomSource random = RandomSource.m_216327_();

    /** tickCount */
    public int f_19797_;
    /** hurtMarked */
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        gatherCapabilities();
    }

    /** getId */
    public int m_19879_() { return id; }
    /** setId */
    public void m_20234_(int id) { this.id = id; }
    // stand-in helper: same as m_20234_
    public void setId(int id) { m_20234_(id); }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    // stand-in helper
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** getName */
    public Component m_7755_() {
        return name != null ? Component.m_237113_(name)
                : Component.m_237115_(type == null ? "entity.unregistered" : type.m_20675_());
    }

    /** level() */
    public Level m_9236_() { return level; }
    // stand-in helper: the level this entity now lives in
    public void setLevel(Level level) { this.level = level; }

    /** Forge: data kept with the entity */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** getX / getY / getZ */
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** getYRot (yaw, degrees; 0 faces +Z) / getXRot (pitch, degrees; positive looks down) */
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }

    // stand-in helper
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** getBbHeight */
    public float m_20206_() { return type == null ? 0 : type.height; }
    /** getEyeHeight */
    public float m_20192_() { return m_20206_() * 0.85f; }

    /** getLookAngle: unit vector from yaw and pitch */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    /** isSprinting / setSprinting */
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }

    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /** discard: the level drops removed entities */
    public void m_146870_() {
        removed = true;
        invalidateCaps();
    }
    /** isRemoved */
    public boolean m_213877_() { return removed; }

    /** one game tick */
    public void tick() { f_19797_++; }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
