/*
 * Runs parts of the damage pipeline through TestHost.hit and striker: a per-stack
 * DamageDistribution tag, type-specific potion effects, inventory charm bonuses, guard break with
 * push and stun, and resistance above 100 percent. Tests that change a JSON config through
 * TestHost.withConfig restore it in finally, because the host and its config are shared by all
 * tests. The guard-break test also drives the client side. It checks that the stun end tick is
 * copied to the local player, that input is refused while the stun lasts, and that movement and
 * input return once the client clock reaches that tick.
 */
package com.yourname.damageoverhaul.event;

import static com.yourname.damageoverhaul.TestHost.hit;
import static com.yourname.damageoverhaul.TestHost.striker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.damageoverhaul.TestHost;
import com.yourname.damageoverhaul.client.AttributesScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.SingleplayerHost;

/** 战斗部件：物品 NBT 分布、类型药水效果、饰品去重、削韧冲击与客户端击晕、抗性超过 100% 转治疗。 */
class CombatPartsTest {

    /**
     * Persistent-data key holding the tick at which a stun ends; the guard-break test reads it on
     * both the server and the client player.
     */
    static final String STUN_KEY = "damageoverhaul.stun_end_tick";
    /**
     * One host is shared by every test, so each test must undo whatever it leaves on its players
     * and config.
     */
    final SingleplayerHost host = TestHost.get();


    /**
     * Writes a DamageDistribution compound holding one type at share 1.0 onto the stack's tag and
     * returns the same stack, so the hit is dealt as that single type.
     */
    static ItemStack withDistribution(ItemStack stack, String type) {
        CompoundTag dist = new CompoundTag();
        dist.m_128350_(type, 1f);
        stack.m_41784_().m_128365_("DamageDistribution", dist);
        return stack;
    }

    /**
     * Looks up an effect registered under the damageoverhaul namespace with a fixed duration of
     * 200 ticks; the callers' comments count amplifier 1 as level 2.
     */
    static MobEffectInstance effect(String name, int amplifier) {
        return new MobEffectInstance(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("damageoverhaul", name)), 200, amplifier);
    }

    @Test
    void stackDistributionBeatsConfig() {
        // 铁剑配置为 斩击0.8/穿刺0.2（僵尸穿刺抗 10%）= 3.92；NBT 神圣 1.0（僵尸神圣 -50%）= 6
        ServerPlayer attacker = striker(withDistribution(new ItemStack(Items.IRON_SWORD), "holy"));
        // A plain iron sword would give 3.92, so 6 shows that the NBT share replaced the
        // configured split instead of adding to it.
        assertEquals(6f, hit(new Zombie(host.serverLevel()), attacker, 4f), 1e-4);
    }

    @Test
    void damageUpRaisesAndResistanceUpLowersItsType() {
        ServerPlayer attacker = striker(ItemStack.f_41583_); // 空手 → 钝击
        attacker.m_7292_(effect("blunt_damage_up", 1));      // 2 级：+20%
        attacker.m_7292_(effect("fire_damage_up", 4));       // 别的类型不影响
        Zombie zombie = new Zombie(host.serverLevel());
        // 10 × (1 + 0.2) = 12, which also shows the fire_damage_up effect added nothing to a blunt
        // hit.
        assertEquals(12f, hit(zombie, attacker, 10f), 1e-4);
        Zombie resisting = new Zombie(host.serverLevel());
        resisting.m_7292_(effect("blunt_resistance_up", 2)); // 3 级：30%
        // The same boosted 12 minus 30 percent: 12 × (1 − 0.3) = 8.4, so the attacker's bonus and
        // the target's resistance multiply together.
        assertEquals(8.4f, hit(resisting, attacker, 10f), 1e-4);
    }

    @Test
    void charmCarriedTwiceCountsOnce() {
        try {
            TestHost.withConfig("external_charms.json",
                    "{\"external_charms\":[{\"item_id\":\"minecraft:stick\",\"attack_bonuses\":{\"blunt\":0.5}}]}");
            ServerPlayer attacker = striker(ItemStack.f_41583_);
            // Two separate stacks of the charm item go in slots 3 and 4. With 0.5 each, counting
            // both would give 10 × 2 = 20 instead of 10 × 1.5 = 15.
            attacker.m_150109_().m_6836_(3, new ItemStack(Items.STICK));
            attacker.m_150109_().m_6836_(4, new ItemStack(Items.STICK));
            assertEquals(15f, hit(new Zombie(host.serverLevel()), attacker, 10f), 1e-4);
        } finally {
            TestHost.resetConfig("external_charms.json");
        }
    }

    @Test
    void guardBreakPushesAndStunsLowToughnessAndClientObeysStun() {
        ServerPlayer dev = host.serverPlayer();
        Vec3 devMotion = dev.m_20184_();
        // Motion and the f_19864_ flag of the host player are saved so the finally block can put
        // them back after the dev player is hit.
        boolean devHurtMarked = dev.f_19864_;
        KeyMapping keyUse = Minecraft.m_91087_().f_91066_.f_92095_;
        KeyMapping forward = Minecraft.m_91087_().f_91066_.f_92085_;
        boolean useDown = keyUse.m_90857_();
        // A one-element array lets the lambda write to it, and NaN marks that no movement event
        // has arrived yet.
        float[] moveInput = {Float.NaN}; // 玩家移动时所用的前进输入
        // LOWEST priority makes this listener see the value left after the other listeners have
        // run.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, MovementInputUpdateEvent.class,
                e -> moveInput[0] = e.getInput().f_108567_);
        try {
            // The axe's guard_break of 10 is set against a chestplate toughness of 10. The
            // unarmoured zombie is then pushed and stunned, and the armoured one is not.
            TestHost.withConfig("weapon_guard_break.json",
                    "{\"weapon_guard_break\":[{\"item_id\":\"minecraft:iron_axe\",\"guard_break\":10,\"impact_effect\":\"slam\"}]}");
            TestHost.withConfig("impact_effects.json",
                    "{\"impact_effects\":[{\"id\":\"slam\",\"forward_backward\":1,\"distance\":2,\"duration_tick\":20}]}");
            TestHost.withConfig("armor_toughness.json",
                    "{\"armor_toughness\":[{\"item_id\":\"minecraft:diamond_chestplate\",\"toughness\":10}]}");
            ServerPlayer attacker = striker(new ItemStack(Items.IRON_AXE)); // 朝向 +Z
            // Read before the hits so the stun end can be checked as now plus duration_tick, 20.
            long now = host.serverLevel().m_46467_();

            Zombie weak = new Zombie(host.serverLevel());
            hit(weak, attacker, 1f);
            // The slam effect with forward_backward 1 and distance 2 leaves Z motion of 2.0, along
            // the attacker's +Z facing.
            assertEquals(2.0, weak.m_20184_().f_82481_, 1e-6);
            assertTrue(weak.f_19864_);
            assertEquals(now + 20, weak.getPersistentData().m_128454_(STUN_KEY));

            Zombie tough = new Zombie(host.serverLevel());
            tough.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
            hit(tough, attacker, 1f);
            // With toughness 10 against guard break 10 there is neither motion nor any stun key.
            assertEquals(Vec3.f_82478_, tough.m_20184_());
            assertFalse(tough.getPersistentData().m_128441_(STUN_KEY));

            // Dev 被击晕（0 伤害的命中，不改生命与经验）：结束 tick 经 StunSyncPacket 写到客户端玩家
            hit(dev, attacker, 0f);
            long end = dev.getPersistentData().m_128454_(STUN_KEY);
            assertEquals(now + 20, end);
            // The client player holding the same end tick shows the sync reached it during the
            // hit.
            assertEquals(end, host.localPlayer().getPersistentData().m_128454_(STUN_KEY));

            InputEvent.InteractionKeyMappingTriggered use = new InputEvent.InteractionKeyMappingTriggered(1, keyUse, InteractionHand.MAIN_HAND);
            // post returns true when the event was cancelled, so the use key is refused while
            // stunned.
            assertTrue(MinecraftForge.EVENT_BUS.post(use));
            keyUse.m_7249_(true);
            forward.m_7249_(true);
            // After one tick with both keys held, the use key reads as released and forward input
            // as 0.
            host.tick();
            assertFalse(keyUse.m_90857_());
            assertEquals(0f, moveInput[0]);
            // 无界面：按键与鼠标 Post 不可取消（不得抛出），鼠标 Pre 被取消；打开界面时放行
            Minecraft.m_91087_().m_91152_(null);
            assertFalse(MinecraftForge.EVENT_BUS.post(new InputEvent.Key(65, 30, 1, 0)));
            assertFalse(MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(0, 1, 0)));
            assertTrue(MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1, 0)));
            // With a screen open, the mouse Pre event passes even though the stun is still
            // running.
            Minecraft.m_91087_().m_91152_(new AttributesScreen());
            assertFalse(MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1, 0)));
            Minecraft.m_91087_().m_91152_(null);

            // Advances the host until the client clock reaches the stored end tick. After that,
            // forward input is back to 1 and neither another key mapping (f_92096_) nor the mouse
            // is blocked.
            host.tick((int) (end - host.clientLevel().m_46467_()));
            assertEquals(1f, moveInput[0]);
            use = new InputEvent.InteractionKeyMappingTriggered(0, Minecraft.m_91087_().f_91066_.f_92096_, InteractionHand.MAIN_HAND);
            assertFalse(MinecraftForge.EVENT_BUS.post(use));
            assertFalse(MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1, 0)));
        } finally {
            // Undoes every change made to the shared players and keys, in case an assertion failed
            // midway.
            dev.getPersistentData().m_128473_(STUN_KEY);
            dev.m_20256_(devMotion);
            dev.f_19864_ = devHurtMarked;
            host.localPlayer().getPersistentData().m_128473_(STUN_KEY);
            keyUse.m_7249_(useDown);
            forward.m_7249_(false);
            TestHost.resetConfig("weapon_guard_break.json", "impact_effects.json", "armor_toughness.json");
        }
    }

    @Test
    void resistanceOver100HealsThatType() {
        try {
            TestHost.withConfig("entity_resistances.json", "{\"entity_resistances\":{\"minecraft:zombie\":{\"fire\":150}}}");
            Zombie zombie = new Zombie(host.serverLevel());
            // Starting at 10 leaves room for the 2-point heal to show.
            zombie.m_21153_(10f);
            // 4 × (1 − 1.5) = −2 → 治疗 2
            assertEquals(-2f, hit(zombie, striker(withDistribution(new ItemStack(Items.STICK), "fire")), 4f), 1e-4);
            // PENDING_HEALING must be back to 0 after the hit, so no heal carries over into a
            // later hit.
            assertEquals(0f, DamageHandler.PENDING_HEALING.get());
        } finally {
            TestHost.resetConfig("entity_resistances.json");
        }
    }
}
