/*
 * Tests weapon blocking from the dev player's side: holding the use key with a configured item
 * puts that player into a blocking state in WeaponBlockHandler. Front hits then lose a share per
 * damage type, and stamina in persistent data pays a per-type cost. save and restore wrap every
 * test, because the player, its data, the screen, chat messages, the handler's static STATES map
 * and several configs are shared host state. Hits come from a zombie with a sword placed two
 * blocks in front of or behind the player. The stamina tests follow the value to the client state,
 * the HUD image and ParCool's bar.
 */
package com.yourname.damageoverhaul.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrex.parcool.api.Stamina;
import com.yourname.damageoverhaul.TestHost;
import com.yourname.damageoverhaul.client.StaminaClientState;
import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.integration.ParCoolBridge;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.SingleplayerHost;

/** 第 8 号：武器格挡与体力（使用键意图、按类型减伤、体力消耗、破防、恢复、HUD、ParCool 桥接、盾牌取代原版格挡）。 */
class WeaponBlockTest {

    /** 铁剑可格挡：斩击减 50%、穿刺减 10%；每点伤害耗 1 体力，穿刺耗 2。 */
    private static final String SWORD_BLOCKS = "{\"weapon_blocks\":{\"minecraft:iron_sword\":{\"reduction\":0.5,"
            + "\"reduction_by_type\":{\"piercing\":0.1},\"stamina_ratio\":1.0,\"stamina_ratio_by_type\":{\"piercing\":2.0}}}}";

    private final SingleplayerHost host = TestHost.get();
    private final ServerPlayer dev = host.serverPlayer();
    private final Minecraft mc = Minecraft.m_91087_();
    /**
     * Snapshots taken in save and written back in restore.
     */
    private ItemStack mainBefore, offBefore;
    private CompoundTag dataBefore;
    private Screen screenBefore;
    private int messagesBefore;

    @BeforeEach
    void save() {
        mainBefore = dev.m_21205_();
        offBefore = dev.m_21206_();
        // restore clears the live tag before copying keys from this one, so it has to be a
        // separate tag.
        dataBefore = dev.getPersistentData().m_6426_();
        screenBefore = mc.f_91080_;
        messagesBefore = dev.messages.size();
        mc.f_91080_ = null; // 登录时自动弹出的种族界面会挡住使用键
        TestHost.withConfig("internal_attributes.json", "{\"enabled\":false}"); // 受伤不给 Dev 加经验
    }

    @AfterEach
    void restore() throws Exception {
        // Releasing the key needs a tick so the handler sees the release before items and state
        // are reset.
        useKey(false);
        dev.stopUsing();
        // Clears the m_36335_ entries a guard break leaves on the shield and sword, as the
        // guard-break test asserts for the sword.
        for (Item i : List.of(Items.SHIELD, Items.IRON_SWORD)) dev.m_36335_().m_41527_(i);
        dev.m_8061_(EquipmentSlot.MAINHAND, mainBefore);
        dev.m_8061_(EquipmentSlot.OFFHAND, offBefore);
        dev.m_21153_(dev.m_21233_());
        while (dev.messages.size() > messagesBefore) dev.messages.remove(dev.messages.size() - 1);
        TestHost.resetConfig("internal_attributes.json", "weapon_blocks.json", "general.json");
        // 内存中的格挡状态（上次消耗 tick）与持久数据一起回到初始
        Field states = WeaponBlockHandler.class.getDeclaredField("STATES");
        states.setAccessible(true);
        ((Map<?, ?>) states.get(null)).remove(dev.m_20148_());
        CompoundTag data = dev.getPersistentData();
        // copyOf avoids changing the key set while iterating over it.
        for (String k : List.copyOf(data.m_128431_())) data.m_128473_(k);
        for (String k : dataBefore.m_128431_()) data.m_128365_(k, dataBefore.get(k));
        // Pushes the restored values to the client so StaminaClientState starts the next test
        // matching the server.
        WeaponBlockHandler.sendSync(dev, true);
        mc.f_91080_ = screenBefore;
    }

    private void useKey(boolean down) {
        mc.f_91066_.f_92095_.m_7249_(down);
        // One host tick lets the key state be read and the block intent sent.
        host.tick();
    }

    /** 僵尸（主手铁剑：斩击 0.8 / 穿刺 0.2）在 Dev 视线前方（dir=1）或背后（dir=-1）打 10 点；返回 Dev 掉的血。 */
    private float hit(int dir) {
        Zombie z = new Zombie(host.serverLevel());
        z.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // The point two blocks along the view direction, or behind the player when dir is −1.
        var p = dev.m_20182_().m_82549_(dev.m_20154_().m_82490_(2.0 * dir));
        z.setPos(p.f_82479_, p.f_82480_, p.f_82481_);
        // Resetting to the maximum first makes the returned loss independent of earlier hits.
        dev.m_21153_(dev.m_21233_());
        float before = dev.m_21223_();
        dev.m_6469_(new DamageSource("mob", z, z), 10f);
        return before - dev.m_21223_();
    }

    private float stamina() {
        return dev.getPersistentData().m_128457_(WeaponBlockHandler.STAMINA_NBT_KEY);
    }

    @Test
    void useKeySendsBlockIntent() {
        dev.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.SHIELD)); // 默认 weapon_blocks.json 含盾牌
        useKey(true);
        assertTrue(WeaponBlockHandler.isBlocking(dev));
        useKey(false);
        assertFalse(WeaponBlockHandler.isBlocking(dev));
    }

    @Test
    void frontHitIsReducedPerTypeAndCostsStaminaBackHitIsNotAndHudShowsIt() {
        TestHost.withConfig("weapon_blocks.json", SWORD_BLOCKS);
        dev.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_SWORD));
        useKey(true);
        // Read after pressing the key so the only change measured is the hit's cost.
        float start = stamina();
        // 斩击 8 × 0.5 + 穿刺 2 × 0.9 = 5.8；体力 8 × 1 + 2 × 2 = 12
        assertEquals(5.8f, hit(1), 1e-4f);
        assertEquals(start - 12f, stamina(), 1e-4f);
        // A hit from behind is not blocked: the full 10 lands and no stamina is spent.
        assertEquals(10f, hit(-1), 1e-4f);
        assertEquals(start - 12f, stamina(), 1e-4f);

        // HUD：同步包到达客户端，条宽 120 × 0.88 = 105 像素，绿色；第 106 像素起不填充
        assertEquals(0.88f, StaminaClientState.getFraction(), 1e-4f);
        var img = host.renderHud().image();
        // Left edge of a 120-pixel bar centred horizontally, on the row 48 pixels above the
        // bottom.
        int x = (mc.guiWidth - 120) / 2, y = mc.guiHeight - 48;
        assertEquals(0xFF3FBF3F, img.getRGB(x, y));
        assertEquals(0xFF3FBF3F, img.getRGB(x + 104, y));
        // 120 × 0.88 = 105.6 is cut to 105 filled pixels, so x + 105 is the first unfilled one.
        assertNotEquals(0xFF3FBF3F, img.getRGB(x + 105, y));
    }

    @Test
    void withStaminaOffBlockingLastsAcrossTicksAndCostsNothing() {
        TestHost.withConfig("weapon_blocks.json", SWORD_BLOCKS);
        // With stamina off the block must still reduce the hit while charging nothing.
        TestHost.withConfig("general.json", "{\"stamina_enabled\":false}");
        dev.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        useKey(true);
        float start = stamina();
        // Two extra ticks with the key held check that the block does not lapse between ticks.
        host.tick(2);
        assertTrue(WeaponBlockHandler.isBlocking(dev));
        assertEquals(5.8f, hit(1), 1e-4f);
        assertEquals(start, stamina());
    }

    @Test
    void tooLittleStaminaBreaksGuardThenRegensAfterDelay() {
        TestHost.withConfig("weapon_blocks.json", SWORD_BLOCKS);
        dev.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        useKey(true);
        // Set below the 12 the hit will cost, which forces a guard break.
        dev.getPersistentData().m_128350_(WeaponBlockHandler.STAMINA_NBT_KEY, 5f); // 需要 12
        // A broken guard gives no reduction: the full 10 lands, and the 5 that was left is drained
        // to 0.
        assertEquals(10f, hit(1), 1e-4f);
        assertEquals(0f, stamina());
        assertTrue(dev.m_36335_().m_41519_(Items.IRON_SWORD));
        assertFalse(WeaponBlockHandler.isBlocking(dev));
        assertEquals(Component.m_237115_("message.damageoverhaul.guard_broken").getString(),
                dev.messages.get(dev.messages.size() - 1).getString());

        // One tick short of the regen delay nothing comes back; the next tick adds exactly one
        // regen step.
        host.tick(ConfigLoader.getStaminaRegenDelayTicks() - 1);
        assertEquals(0f, stamina());
        host.tick();
        assertEquals(ConfigLoader.getStaminaRegenPerTick(), stamina(), 1e-4f);
    }

    @Test
    void parCoolStaminaIsReadAndWritten() throws Exception {
        // ParCoolBridge 只在首次使用时检查一次（登录时已按"未安装"初始化），故经反射让它重新检查
        Field init = ParCoolBridge.class.getDeclaredField("initialized");
        Field avail = ParCoolBridge.class.getDeclaredField("available");
        init.setAccessible(true);
        avail.setAccessible(true);
        // Saved so finally can return the bridge to the state it had before this test.
        boolean initBefore = init.getBoolean(null), availBefore = avail.getBoolean(null);
        Stamina pc = Stamina.get(dev);
        try {
            // Marks parcool as loaded and clears initialized so the bridge checks again on its
            // next use.
            ModList.get().setLoaded("parcool", true);
            init.setBoolean(null, false);
            pc.setMaxValue(2000);
            pc.setValue(1000);
            TestHost.withConfig("weapon_blocks.json", SWORD_BLOCKS);
            dev.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            float own = stamina();
            useKey(true);
            assertEquals(5.8f, hit(1), 1e-4f);
            // 12 / 100 × 2000 = 240 从 ParCool 扣除；本模组自己的体力不动
            assertEquals(760, pc.getValue());
            assertEquals(own, stamina());
            // The client state reports ParCool's value and maximum, not the mod's own stamina.
            assertEquals(760f, StaminaClientState.getCurrent());
            assertEquals(2000f, StaminaClientState.getMax());
            // ParCool 在时 HUD 让位：条的位置仍是底色
            var img = host.renderHud().image();
            assertEquals(0xFF808080, img.getRGB((mc.guiWidth - 120) / 2, mc.guiHeight - 48));
        } finally {
            ModList.get().setLoaded("parcool", false);
            init.setBoolean(null, initBefore);
            avail.setBoolean(null, availBefore);
            // Back to 100 and 100, the values a new Stamina starts with.
            pc.setMaxValue(100);
            pc.setValue(100);
        }
    }

    @Test
    void configuredShieldReplacesVanillaBlock() {
        dev.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.SHIELD));
        // The shield is put in use before the hits, so vanilla blocking can act on them.
        dev.startUsing(InteractionHand.MAIN_HAND);
        Zombie z = new Zombie(host.serverLevel());
        DamageSource src = new DamageSource("mob", z, z);
        // 开关关闭：原版盾牌挡下（hurt 返回 false）
        assertFalse(dev.m_6469_(src, 2f));
        TestHost.withConfig("general.json", "{\"shield_replaces_vanilla\":true}");
        assertTrue(dev.m_6469_(src, 2f)); // 已配置的盾牌：原版格挡事件被取消
        TestHost.withConfig("weapon_blocks.json", "{\"weapon_blocks\":{\"minecraft:shield\":{\"enabled\":false}}}");
        // Disabling the shield's entry hands the block back to vanilla, so m_6469_ returns false
        // again.
        assertFalse(dev.m_6469_(src, 2f));
    }
}
