// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.Level (game time, entities by id, block states)
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    /** isClientSide */
    public final boolean f_46443_;
    private volatile long gameTime;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();

    public Level(boolean clientSide) { this.f_46443_ = clientSide; }

    /** isClientSide */
    public boolean m_5776_() { return f_46443_; }

    /** getGameTime */
    public long m_46467_() { return gameTime; }
    // stand-in helper
    public void setGameTime(long time) { gameTime = time; }

    // stand-in helper: one game tick: time + 1, every entity ticks, removed ones are dropped
    public void tick() {
        gameTime++;
        for (Entity e : entities()) {
            if (!e.m_213877_()) e.tick();
        }
        synchronized (entities) {
            entities.values().removeIf(Entity::m_213877_);
        }
    }

    // stand-in helper: the entities in this level, in the order they joined
    public List<Entity> entities() {
        synchronized (entities) {
            List<Entity> list = new ArrayList<>(entities.values());
            list.removeIf(Entity::m_213877_);
            return list;
        }
    }

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled entity stays out */
    public boolean m_7967_(Entity entity) {
        if (entity.m_9236_() != this) entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        synchronized (entities) {
            entities.put(entity.m_19879_(), entity);
        }
        return true;
    }

    /** getEntity by id (null when absent or removed) */
    public Entity getEntity(int id) {
        synchronized (entities) {
            Entity e = entities.get(id);
            return e == null || e.m_213877_() ? null : e;
        }
    }

    /** getEntity */
    public Entity m_6815_(int id) { return getEntity(id); }

    /** getBlockState: air where nothing was set */
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.m_49966_()); }

    // stand-in helper
    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }
}
