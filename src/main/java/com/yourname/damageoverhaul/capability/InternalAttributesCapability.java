/*
 * Holds the capability handle for InternalAttributes and registers that class when the mod-bus
 * registration event fires. Providers compare requested capabilities against INTERNAL to decide
 * whether to expose their data.
 */
package com.yourname.damageoverhaul.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;

/**
 * 内在属性能力定义：接口引用（单例常量）。注册由 DamageOverhaulMod 统一触发。
 */
public final class InternalAttributesCapability {

    private InternalAttributesCapability() {}

    /** 由令牌的泛型类型解析；InternalAttributes.class 经 register() 注册后可用。 */
    public static final Capability<InternalAttributes> INTERNAL =
            CapabilityManager.get(new CapabilityToken<>() {});

    /** 在 mod 总线上触发；DamageOverhaulMod 将其添加为监听器。 */
    public static void register(RegisterCapabilitiesEvent event) {
        event.register(InternalAttributes.class);
    }
}
