// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.Mob (a living entity with an AI switch)
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    /** setNoAi */
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    /** isNoAi */
    public boolean m_21525_() { return noAi; }
}
