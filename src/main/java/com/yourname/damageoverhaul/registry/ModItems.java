/*
 * Holds an item DeferredRegister for the damageoverhaul namespace and attaches it to the given
 * event bus; registerAll adds no entries, so the register stays empty.
 */
package com.yourname.damageoverhaul.registry;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "damageoverhaul");

    public static void registerAll() {
        // 模组代码中没有引用任何本模组物品，因此这里不注册物品。
    }

    public static void registerBus(IEventBus bus) {
        ITEMS.register(bus);
    }
}
