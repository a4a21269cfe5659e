/*
 * Exposes the PlayerRace capability handle as a static constant and registers PlayerRace as a
 * capability type when the mod bus fires RegisterCapabilitiesEvent.
 */
package com.yourname.damageoverhaul.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;

/**
 * 种族能力定义：接口引用（单例常量）。注册由 DamageOverhaulMod 统一触发。
 */
public final class PlayerRaceCapability {

    private PlayerRaceCapability() {}

    /**
     * The token resolves the handle by generic type, and the handle becomes usable only after
     * register has run.
     */
    public static final Capability<PlayerRace> INSTANCE =
            CapabilityManager.get(new CapabilityToken<>() {});

    public static void register(RegisterCapabilitiesEvent event) {
        event.register(PlayerRace.class);
    }
}
