package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.config.ConfigLoader;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels the vanilla shield block for players raising a shield that is a
 * configured block-enabled item, so {@link WeaponBlockHandler} handles it instead.
 * Only active while weapon blocking is enabled and
 * {@code shield_replaces_vanilla} is set; otherwise vanilla shields behave normally.
 */
@Mod.EventBusSubscriber(modid = "damageoverhaul", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ShieldBlockHandler {

    /**
     * Highest priority so the cancellation happens before other listeners see the block.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onShieldBlock(ShieldBlockEvent event) {
        if (!ConfigLoader.isWeaponBlockingEnabled()) return;
        if (!ConfigLoader.isShieldReplacesVanilla()) return;

        LivingEntity entity = event.getEntity();
        // Non-player entities always keep the vanilla shield block.
        if (!(entity instanceof Player)) return;

        ItemStack useItem = entity.m_21211_();
        if (!useItem.m_41619_() && useItem.m_41720_() instanceof ShieldItem) {
            // Shields that are not block-enabled fall through to the vanilla block.
            if (!WeaponBlockHandler.isBlockEnabledItem(useItem)) return;
            event.setCanceled(true);
        }
    }
}
