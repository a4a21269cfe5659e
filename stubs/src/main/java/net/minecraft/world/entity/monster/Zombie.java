// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.monster.Zombie
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // Minecraft sets these in createAttributes, not in the constructor.
        setAttributeBase(Attributes.f_22281_, 3.0);
        setAttributeBase(Attributes.f_22284_, 2.0);
    }

    public Zombie(Level level) { this(EntityType.ZOMBIE, level); }
}
