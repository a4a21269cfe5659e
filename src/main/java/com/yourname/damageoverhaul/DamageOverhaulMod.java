/*
 * Wires the mod together at load time: the constructor registers network messages, enchantments,
 * effects and items, then adds capability, gameplay, config and login listeners to the mod bus and
 * the Forge bus. Listeners on the mod bus handle load-time setup, while the Forge bus carries
 * in-game events. Configs are loaded during common setup. Each player who logs in on the server is
 * then sent the cached config, so the client and server agree on the values. The tooltip handler
 * is attached only on the physical client.
 */
package com.yourname.damageoverhaul;

import com.mojang.logging.LogUtils;
import com.yourname.damageoverhaul.capability.InternalAttributesCapability;
import com.yourname.damageoverhaul.capability.PlayerRaceCapability;
import com.yourname.damageoverhaul.client.TooltipHandler;
import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.event.DamageHandler;
import com.yourname.damageoverhaul.event.InternalAttributesEvents;
import com.yourname.damageoverhaul.event.ManaRepairHandler;
import com.yourname.damageoverhaul.event.RaceEvents;
import com.yourname.damageoverhaul.registry.ModEnchantments;
import com.yourname.damageoverhaul.registry.ModItems;
import com.yourname.damageoverhaul.registry.ModMessages;
import com.yourname.damageoverhaul.registry.ModMobEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod("damageoverhaul")
public class DamageOverhaulMod {
    public static final String MOD_ID = "damageoverhaul";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DamageOverhaulMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // 注册网络消息
        ModMessages.register();

        // 注册模组附魔
        ModEnchantments.registerAll();
        ModEnchantments.registerBus(modBus);

        // 注册模组状态效果
        ModMobEffects.registerAll();
        ModMobEffects.registerBus(modBus);

        // 注册模组物品
        ModItems.registerAll();
        ModItems.registerBus(modBus);

        // 内在属性系统：能力注册
        modBus.addListener(InternalAttributesCapability::register);
        // 种族系统：能力注册
        modBus.addListener(PlayerRaceCapability::register);
        // Handlers passed as instances have their non-static @SubscribeEvent methods bound, while
        // handlers passed as Class objects only have their static @SubscribeEvent methods bound.
        MinecraftForge.EVENT_BUS.register(new DamageHandler());
        MinecraftForge.EVENT_BUS.register(new ManaRepairHandler());
        MinecraftForge.EVENT_BUS.register(InternalAttributesEvents.class);
        MinecraftForge.EVENT_BUS.register(RaceEvents.class);
        // 配置生命周期钩子：服务器启动与命令注册
        MinecraftForge.EVENT_BUS.addListener(ConfigLoader::onServerStarting);
        MinecraftForge.EVENT_BUS.addListener(ConfigLoader::onRegisterCommands);
        // 通用初始化阶段加载全部配置
        modBus.addListener(this::onCommonSetup);
        // 配置同步：玩家登录后向其发送配置
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);

        // Gated on the physical side, so client-only classes are never loaded on a dedicated
        // server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(new TooltipHandler());
        }
    }

    /** 玩家完成登录时下发配置同步包 */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The ServerPlayer check keeps the send on the server side, where a network channel to the
        // player exists.
        if (event.getEntity() instanceof ServerPlayer sp) {
            ModMessages.sendConfigToPlayer(sp);
            LOGGER.info("[ConfigSync] 向玩家 {} 发送配置同步包（服务端缓存：武器/护甲/射弹/mana/damageTypes/display开关）", sp.m_7755_().getString());
        }
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // Common setup runs in parallel across mods, so enqueueWork defers the config load to the
        // main thread after that phase.
        event.enqueueWork(ConfigLoader::loadAllConfigs);
    }
}
