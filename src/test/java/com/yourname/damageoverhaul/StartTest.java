/*
 * Boots the shared host and checks what the mod sets up at startup. That covers eight twine
 * enchantments in a fixed type order with their registry ids, seven network message types, and
 * five default config files, one of them in a races subfolder.
 */
package com.yourname.damageoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.damageoverhaul.registry.ModEnchantments;
import com.yourname.damageoverhaul.registry.ModMessages;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** 启动：经宿主加载器引导后，八个缠绕附魔与七个网络消息已注册，默认配置文件已写出。 */
class StartTest {

    @Test
    void bootRegistersEnchantmentsMessagesAndWritesDefaultConfig() {
        TestHost.get();
        List<String> types = List.of("slashing", "blunt", "piercing", "magic", "fire", "lightning", "dark", "holy");
        // Comparing with List.copyOf of the key set also checks iteration order, so the map must
        // keep this type order.
        assertEquals(types, List.copyOf(ModEnchantments.TWINE_ENCHANTMENTS.keySet()));
        for (String t : types) {
            // Each type must be registered as damageoverhaul:twine_<type> in registry f_256876_.
            assertTrue(BuiltInRegistries.f_256876_.m_7804_(new ResourceLocation("damageoverhaul", "twine_" + t)), t);
        }
        assertEquals(7, ModMessages.CHANNEL.messageTypes().size());
        // These files come from the first boot, which started from an emptied config root.
        for (String f : List.of("damage_types.json", "general.json", "internal_attributes.json", "weapons.json", "races/human.json")) {
            assertTrue(Files.exists(TestHost.CONFIG_DIR.resolve(f)), f);
        }
    }
}
