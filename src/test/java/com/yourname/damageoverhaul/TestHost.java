/*
 * Holds one booted host per JVM plus the config helpers every test uses. get() boots lazily under
 * a lock after wiping the config root, so a run always starts from defaults. withConfig and
 * resetConfig write or delete files under CONFIG_DIR and then reload all configs. A test that
 * edits a file must therefore pair the two, usually in finally, to leave defaults for the next
 * test. striker and hit build an attacker holding an item and measure what one hit takes from a
 * target.
 */
package com.yourname.damageoverhaul;

import com.yourname.damageoverhaul.config.ConfigLoader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import standin.SingleplayerHost;

/**
 * 测试共用宿主：模组在一个 JVM 里只能被构造一次，所以全部测试共用一次引导（target/test-config 为配置目录）。
 * 改配置的测试用 {@link #withConfig} 写入文件并重载，结束后用 {@link #resetConfig} 删除该文件并恢复默认。
 */
public final class TestHost {

    public static final Path CONFIG_ROOT = Path.of("target", "test-config");
    public static final Path CONFIG_DIR = CONFIG_ROOT.resolve("damageoverhaul");
    private static SingleplayerHost host;

    private TestHost() {}

    /** 首次调用时清空配置目录、从 target/classes 引导模组并让玩家 Dev 登录。 */
    public static synchronized SingleplayerHost get() {
        if (host == null) {
            try {
                if (Files.exists(CONFIG_ROOT)) {
                    try (Stream<Path> s = Files.walk(CONFIG_ROOT)) {
                        // Reverse path order visits children before their parent directory, so
                        // each directory is already empty when deleted. Failed deletes are
                        // ignored.
                        s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Config is rooted at CONFIG_ROOT; the mod's files appear in its damageoverhaul
            // subfolder, CONFIG_DIR.
            host = SingleplayerHost.boot(Path.of("target", "classes"), CONFIG_ROOT);
            host.login("Dev");
        }
        return host;
    }

    /** 写入一个配置文件（相对 config/damageoverhaul）并重新加载全部配置。 */
    public static void withConfig(String file, String json) {
        get();
        try {
            // Creates parent folders so nested names such as races/human.json can be written.
            Files.createDirectories(CONFIG_DIR.resolve(file).getParent());
            Files.writeString(CONFIG_DIR.resolve(file), json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ConfigLoader.loadAllConfigs();
    }

    /** 删除这些配置文件，重新加载（缺失的文件按默认值重写）。 */
    public static void resetConfig(String... files) {
        // Files that don't exist are skipped without error, and the reload writes the defaults
        // back.
        for (String f : files) CONFIG_DIR.resolve(f).toFile().delete();
        ConfigLoader.loadAllConfigs();
    }

    /** 不入世界的攻击者玩家，主手拿着给定物品 */
    public static ServerPlayer striker(ItemStack mainHand) {
        ServerPlayer p = new ServerPlayer(get().serverLevel(), "Striker");
        p.m_8061_(EquipmentSlot.MAINHAND, mainHand);
        return p;
    }

    /** 近战命中一次，返回目标损失的生命值 */
    public static float hit(LivingEntity target, LivingEntity attacker, float amount) {
        float before = target.m_21223_();
        target.m_6469_(new DamageSource("player", attacker, attacker), amount);
        // Returns the drop in m_21223_ across the call, not the remaining value.
        return before - target.m_21223_();
    }
}
