/*
 * Checks that a hit whose source names no attacker is shaped by the block under the target. Stone
 * is placed below a fresh zombie and hit twice, with the config swapped between the hits. The
 * private lastHurt field is read by reflection to tell a hit the handler rewrote from one it left
 * alone.
 */
package com.yourname.damageoverhaul.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.damageoverhaul.TestHost;
import com.yourname.damageoverhaul.config.ConfigLoader;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** 方块源性伤害：无攻击源时由所在/脚下方块接管分布；未知方块自动学习为 use_default，不接管。 */
class BlockDamageTest {

    @Test
    void blockUnderTargetTakesOverOnlyWhenNotUseDefault() throws Exception {
        // The field is not public, so setAccessible has to run before getFloat can read it.
        Field lastHurt = LivingEntity.class.getDeclaredField("f_20898_");
        lastHurt.setAccessible(true);
        ServerLevel level = TestHost.get().serverLevel();
        Zombie zombie = new Zombie(level);
        BlockPos below = zombie.m_20183_().m_7495_();
        // The block must be in place before the first hit, because the handler looks at the block
        // below the target when the hit lands.
        level.setBlock(below, Blocks.STONE.m_49966_());
        try {
            // 未配置：石头被学习（use_default=true），伤害仍按 damage_type_mappings / 原值
            zombie.m_6469_(new DamageSource("inWall", null, null), 4f);
            assertEquals(16f, zombie.m_21223_(), 1e-4);
            assertEquals(4f, lastHurt.getFloat(zombie));   // 未改写的命中：lastHurt 保持原值
            assertTrue(ConfigLoader.getBlockDistEntry(new ResourceLocation("minecraft:stone")).useDefault);

            // The zombie keeps the 16 left by the first hit, so the expected 10 below is 16 minus
            // the 6 worked out here.
            TestHost.withConfig("block_damage.json",
                    "{\"block_damage\":{\"minecraft:stone\":{\"use_default\":false,\"damage_distribution\":{\"holy\":1.0}}}}");
            // 神圣 4 × (1 − 僵尸神圣抗性 −50%) = 6
            zombie.m_6469_(new DamageSource("inWall", null, null), 4f);
            assertEquals(10f, zombie.m_21223_(), 1e-4);
            assertEquals(0f, lastHurt.getFloat(zombie));   // 改写后的命中：DamageHandler 写回 0
        } finally {
            // Cleanup runs even if an assertion fails, so later tests in the shared level find air
            // at this position and the default block_damage.json.
            level.setBlock(below, Blocks.AIR.m_49966_());
            TestHost.resetConfig("block_damage.json");
        }
    }
}
