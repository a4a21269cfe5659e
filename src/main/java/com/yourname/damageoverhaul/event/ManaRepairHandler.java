/*
 * Repairs damaged items a player carries with Botania mana once per second, reaching Botania only
 * through reflection so nothing here names its classes directly. onPlayerTick runs at the end of a
 * player tick, lazily calls init to resolve the handler object and method, then for each damaged
 * slot whose item has an enabled repair entry asks for the configured mana and removes one point
 * of damage on success. The available flag, shared by init and requestMana, turns the whole
 * feature off after a failed setup or call.
 */
package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.config.ConfigLoader;

import java.lang.reflect.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 法力修复：每秒一次，用 Botania 法力修复玩家身上配置启用的受损物品。
 * 完全通过反射调用 Botania 的 ManaItemHandler API。
 */
public class ManaRepairHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|ManaRepair");
    private static final String MOD_ID = "botania";
    private static final String MANA_HANDLER_CLASS = "vazkii.botania.api.mana.ManaItemHandler";

    /**
     * initialized and available are written inside init's lock but read without it in
     * onPlayerTick; once initialized is set, init never runs its body again, even after a failed
     * setup.
     */
    private static boolean initialized = false;
    private static boolean available = false;

    private static Object handler;        // ManaItemHandler.instance()
    private static Method mRequestExact;  // boolean requestManaExactForTool(ItemStack, Player, int, boolean)

    /** 只初始化一次；Botania 未加载时不触碰其任何类。 */
    private static synchronized void init() {
        if (initialized) return;
        // Set before any check so a missing mod or failed reflection is not retried every second.
        initialized = true;
        if (!ModList.get().isLoaded(MOD_ID)) return;
        try {
            Class<?> cls = Class.forName(MANA_HANDLER_CLASS);
            handler       = cls.getMethod("instance").invoke(null);
            mRequestExact = cls.getMethod("requestManaExactForTool",
                    ItemStack.class, Player.class, int.class, boolean.class);
            // The feature is enabled only if instance() returned a non-null object.
            available = handler != null;
            LOGGER.info("[ManaRepair] 已连接 Botania 法力 API");
        } catch (Throwable t) {
            available = false;
            LOGGER.warn("[ManaRepair] 反射初始化失败，法力修复不可用: {}", t.toString());
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        // 每 20 tick（1 秒）处理一次
        if (player.f_19797_ % 20 != 0) return;
        init();
        if (!available) return;

        // 背包容器包含主背包、盔甲栏与副手
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            // Skips empty stacks and undamaged ones, so items at full durability spend no mana.
            if (stack == null || stack.m_41619_() || !stack.m_41768_()) continue;
            ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            if (itemId == null) continue;
            ConfigLoader.ManaRepairEntry entry = ConfigLoader.getManaRepairEntry(itemId);
            if (entry == null || !entry.enabled) continue;
            // 法力足够并已扣除时才修复 1 点耐久
            if (requestMana(stack, player, entry.manaPerDurability)) {
                // One point per stack per second: a stack with damage 10 needs ten seconds and ten
                // payments of manaPerDurability to be fully repaired.
                stack.m_41721_(stack.m_41773_() - 1);
            }
        }
    }

    /** 调用失败后永久禁用桥接。 */
    private static boolean requestMana(ItemStack stack, Player player, int mana) {
        try {
            // Any exception clears available, so every later tick returns before the reflective
            // call is tried again.
            return (boolean) mRequestExact.invoke(handler, stack, player, mana, true);
        } catch (Throwable t) {
            available = false;
            LOGGER.warn("[ManaRepair] 请求 Botania 法力失败，禁用法力修复: {}", t.toString());
            return false;
        }
    }
}
