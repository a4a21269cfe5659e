/*
 * Rewrites incoming damage on living entities by splitting it into named damage types, applying
 * per-type bonuses and resistances, and summing the results back into the event. When a projectile
 * joins a level, the code finds its ammo item, may swap the projectile for a mapped entity type
 * tagged in persistent data, and stores an enchantment-boosted distribution on the projectile
 * through reflective bridge methods. At hurt time a HIGHEST-priority listener resolves a
 * type-to-ratio map through a fixed chain of sources and computes per-type damage. A
 * LOWEST-priority listener, which also sees canceled events, then applies the healing and
 * lastDamage values that the first listener left in thread-local state. A separate thread-local
 * lets outside callers inject a distribution for one hit, bracketed by begin and end calls.
 */
package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.config.RaceConfigLoader;
import com.yourname.damageoverhaul.integration.AmmoCompat;
import com.yourname.damageoverhaul.integration.MoreAttributesBridge;
import com.yourname.damageoverhaul.registry.ModComponents;
import com.yourname.damageoverhaul.registry.ModEnchantments;
import com.yourname.damageoverhaul.registry.ModMobEffects;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 伤害处理核心类
 * 负责在玩家/生物受到伤害时，根据武器分布、弹药类型或配置进行重新分配
 */
public class DamageHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|Damage");
    /**
     * Takes a Supplier so the message, often a long string built from registry lookups and
     * formatted maps, is only assembled when debug logging is on; every hotLog call in the file
     * costs almost nothing otherwise.
     */
    private static void hotLog(Supplier<String> msg) {
        if (ConfigLoader.isDebugLogging()) LOGGER.info(msg.get());
    }

    /**
     * Per-thread handoff from applyModifiedDamage to onDamageApplied: -1 means nothing to write
     * back, and any value of zero or above is written into the target's lastDamage field. Because
     * it is per thread, hurt events handled on different threads do not see each other's values.
     */
    public static final ThreadLocal<Float> PENDING_LAST_DAMAGE = ThreadLocal.withInitial(() -> -1.0f);
    /**
     * Healing collected from the negative per-type results of the current hit; only a positive
     * value triggers healing in onDamageApplied, which then resets it to 0.
     */
    public static final ThreadLocal<Float> PENDING_HEALING     = ThreadLocal.withInitial(() -> 0f);
    // Hook 通道：外部注入的本次伤害判定分布覆盖
    private static final ThreadLocal<Map<String, Float>> DISTRIBUTION_OVERRIDE = new ThreadLocal<>();

    /** 设置本次伤害判定的分布覆盖 */
    public static void beginDistributionOverride(Map<String, Float> distribution) {
        // The given map reference is stored and stays in force for every hurt event on this thread
        // until endDistributionOverride runs, so callers must pair the two calls around the damage
        // they want to affect. An empty map is ignored by tryResolveDamageDistribution.
        DISTRIBUTION_OVERRIDE.set(distribution);
    }

    /** 清理分布覆盖 */
    public static void endDistributionOverride() {
        DISTRIBUTION_OVERRIDE.remove();
    }

    // 实体加入世界时，为带 Twine 附魔的弹射物写入动态分布覆盖
    @SubscribeEvent
    public void onProjectileJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Only projectiles are handled; every other joining entity returns at once.
        if (!(entity instanceof Projectile proj)) return;
        // 从存档加载的射弹不是新发射的：不替换，也不按射手当前弹药写覆盖
        if (event.loadedFromDisk()) return;

        // entityId is the projectile's registry id; it blocks re-replacement below and is later
        // used to look up the base distribution.
        ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(proj.m_6095_());
        Entity shooter = proj.m_19749_();

        // ══════════════════════════════════════════
        //  projectile_item_mappings 强制切换（replace_entity 机制）
        //  通过 replace_entity + item_id 将弹射物替换为映射的实体
        // ══════════════════════════════════════════
        if (shooter instanceof LivingEntity shooterForReplace) {
            // 先识别弹药物品
            ResourceLocation ammoItemId = null;
            // Thrown projectiles carry their item, so the ammo id comes from it; arrows are
            // resolved from the shooter's held ranged weapon instead, main hand first, then off
            // hand.
            if (proj instanceof ThrowableItemProjectile thrown) {
                ammoItemId = BuiltInRegistries.f_257033_.m_7981_(thrown.m_7846_().m_41720_());
            } else if (proj instanceof AbstractArrow) {
                // AbstractArrow 无法直接获取弹药物品，用 getProjectile 兜底
                for (ItemStack hand : new ItemStack[]{shooterForReplace.m_21205_(), shooterForReplace.m_21206_()}) {
                    // Only bows, crossbows and other ProjectileWeaponItem subclasses are asked for
                    // ammo; the first hand that yields a non-empty stack wins, and an exception
                    // from the lookup just moves on to the next hand.
                    if (hand != null && !hand.m_41619_() && (hand.m_41720_() instanceof BowItem || hand.m_41720_() instanceof CrossbowItem || hand.m_41720_() instanceof ProjectileWeaponItem)) {
                        try {
                            ItemStack p = shooterForReplace.m_6298_(hand);
                            if (p != null && !p.m_41619_()) {
                                ammoItemId = BuiltInRegistries.f_257033_.m_7981_(p.m_41720_());
                                break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
            if (ammoItemId != null) {
                ConfigLoader.ProjectileItemMapping mapping = ConfigLoader.getProjectileMappingForItem(ammoItemId);
                // Replacement needs a mapping for the ammo item, its replace_entity flag, a target
                // id different from the current entity id, and the global dangerous-replace
                // switch. The id check also means a replacement of the mapped type that comes back
                // through this handler is not replaced again.
                if (mapping != null && mapping.replaceEntity && !mapping.entityId.equals(entityId)
                        && ConfigLoader.isAllowDangerousReplace()) {
                    // If the registry lookup gives null, the projectile is left as it is and
                    // processing continues to the enchantment step below.
                    EntityType<?> replacementType = BuiltInRegistries.f_256780_.m_7745_(mapping.entityId);
                    if (replacementType != null) {
                        Entity replacement = null;
                        // 创建失败时不中断，保持原射弹
                        try {
                            // Creation errors, including Errors, are caught as Throwable and only
                            // logged, so a failing entity type leaves the original projectile in
                            // flight.
                            replacement = replacementType.m_20615_(event.getLevel());
                        } catch (Throwable t) {
                            LOGGER.warn("[ProjectileReplace] 替换实体 {} 创建失败（{}: {}），保持原射弹 {}",
                                mapping.entityId, t.getClass().getName(), t.getMessage(), entityId);
                        }
                        if (replacement != null) {
                            // 继承原始位置和速度
                            replacement.m_7678_(proj.m_20185_(), proj.m_20186_(), proj.m_20189_(),
                                               proj.m_146908_(), proj.m_146909_());
                            replacement.m_20256_(proj.m_20184_());
                            if (replacement instanceof Projectile replaceProj) {
                                replaceProj.m_5602_(shooter);
                            }
                            // 写入 persistent_data：标记替换来源，后续查表用
                            CompoundTag tag = replacement.getPersistentData();
                            // These two keys are what tryResolveDamageDistribution reads on hit to
                            // find the mapping again by the original ammo item.
                            tag.m_128379_("damageoverhaul.replaced_projectile", true);
                            tag.m_128359_("damageoverhaul.original_item", ammoItemId.toString());
                            // 生成替换实体，取消原射弹
                            event.getLevel().m_7967_(replacement);
                            // Canceling the join keeps the original projectile out of the level,
                            // and the return skips the enchantment override, so a replaced
                            // projectile never gets a Twine distribution from this method.
                            event.setCanceled(true);
                            LOGGER.info("[ProjectileReplace] {}({}) → {} (replace_entity=true, dangerous_replace=true)",
                                       ammoItemId, entityId, mapping.entityId);
                            return;
                        }
                    }
                } else if (mapping != null && mapping.replaceEntity && !ConfigLoader.isAllowDangerousReplace()) {
                    // With the switch off the mapping is only logged, and the original projectile
                    // goes on to the enchantment step.
                    LOGGER.warn("[ProjectileReplace] {} → {} 映射标记 replace_entity=true，但 allow_dangerous_replace=false，跳过替换",
                               ammoItemId, mapping.entityId);
                }
            }
        }

        hotLog(() -> "[ProjectileVariant] 触发检查: 实体=" + entityId
            + " 射手=" + (shooter == null ? "null" : shooter.getClass().getSimpleName())
            + " 射手类型=" + (shooter == null ? "null" : BuiltInRegistries.f_256780_.m_7981_(shooter.m_6095_())));

        // 取弹来源：Throwable 直接 getItem；AbstractArrow 依次查弩装填弹药 → 手持远程武器弹药 → 玩家背包
        ItemStack dynamicProjectile = ItemStack.f_41583_;
        // getItemSource only feeds the debug logs, naming where the ammo stack was found.
        String getItemSource = null;
        if (proj instanceof ThrowableItemProjectile thrown) {
            dynamicProjectile = thrown.m_7846_();
            getItemSource = "ThrowableItemProjectile#getItem()";
        } else if (proj instanceof AbstractArrow) {
            if (shooter instanceof LivingEntity livingShooter) {
                // Both hands are read once and reused by the charged-projectile scan and the
                // ranged-weapon scan below.
                ItemStack mainHand = livingShooter.m_21205_();
                ItemStack offHand  = livingShooter.m_21206_();
                hotLog(() -> "[ProjectileVariant] Case B: AbstractArrow 射手主手=" + (mainHand == null || mainHand.m_41619_() ? "EMPTY" : BuiltInRegistries.f_257033_.m_7981_(mainHand.m_41720_()))
                    + " 副手=" + (offHand == null || offHand.m_41619_() ? "EMPTY" : BuiltInRegistries.f_257033_.m_7981_(offHand.m_41720_())));

                // 优先查弩的装填弹药（NBT ChargedProjectiles，9 = 列表，10 = 复合标签）
                for (ItemStack hand : new ItemStack[]{mainHand, offHand}) {
                    if (hand == null || hand.m_41619_()) continue;
                    // Only crossbows are inspected here; other hands are skipped before any tag
                    // access.
                    if (!(hand.m_41720_() instanceof CrossbowItem)) continue;
                    CompoundTag tag = hand.m_41783_();
                    // The list-type check (9) skips stacks whose tag is missing or of another
                    // type; entries are then read as compounds (10) and each is turned back into
                    // an ItemStack.
                    if (tag == null || !tag.m_128425_("ChargedProjectiles", 9)) continue;
                    ListTag charged = tag.m_128437_("ChargedProjectiles", 10);
                    for (int i = 0; i < charged.size(); i++) {
                        ItemStack cp = ItemStack.m_41712_(charged.m_128728_(i));
                        if (cp == null || cp.m_41619_()) continue;
                        // Only a charged projectile with at least one Twine enchantment is picked;
                        // an unenchanted charged arrow leaves dynamicProjectile empty so the next
                        // lookup runs.
                        if (ModEnchantments.countTwineEnchantments(cp) > 0) {
                            dynamicProjectile = cp;
                            getItemSource = "CrossbowItem.ChargedProjectiles(NBT)";
                            break;
                        }
                    }
                    // Stops at the first hand that produced a match, so the main hand takes
                    // precedence over the off hand.
                    if (!dynamicProjectile.m_41619_()) break;
                }

                // 再查手持远程武器的弹药
                if (dynamicProjectile == null || dynamicProjectile.m_41619_()) {
                    for (ItemStack hand : new ItemStack[]{mainHand, offHand}) {
                        if (hand == null || hand.m_41619_()) continue;
                        Item handItem = hand.m_41720_();
                        if (!(handItem instanceof BowItem) && !(handItem instanceof CrossbowItem)
                            && !(handItem instanceof ProjectileWeaponItem)) continue;
                        try {
                            // The ammo reported for the weapon is used only if it carries a Twine
                            // enchantment; an exception from the lookup skips that hand without
                            // logging.
                            ItemStack p = livingShooter.m_6298_(hand);
                            int enchCnt = ModEnchantments.countTwineEnchantments(p);
                            boolean isPure = ModEnchantments.isPureProjectileItem(p);
                            hotLog(() -> "[ProjectileVariant] B-2: getProjectile(" + BuiltInRegistries.f_257033_.m_7981_(handItem)
                                + ") → 弹药=" + (p == null || p.m_41619_() ? "EMPTY" : BuiltInRegistries.f_257033_.m_7981_(p.m_41720_()))
                                + " isPure=" + isPure + " 附魔数=" + enchCnt);
                            if (p == null || p.m_41619_()) continue;
                            if (enchCnt > 0) {
                                dynamicProjectile = p;
                                getItemSource = "LivingEntity.getProjectile(" + BuiltInRegistries.f_257033_.m_7981_(handItem) + ")";
                                break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
                // 兜底（仅玩家）：扫描背包内含 Twine 附魔的纯投射物物品
                if ((dynamicProjectile == null || dynamicProjectile.m_41619_()) && livingShooter instanceof Player fallbackPlayer) {
                    // Inventory slots are scanned in index order, and the first stack that is both
                    // Twine-enchanted and a pure projectile item is used.
                    Inventory inv = fallbackPlayer.m_150109_();
                    for (int i = 0; i < inv.m_6643_(); i++) {
                        ItemStack s = inv.m_8020_(i);
                        if (s != null && !s.m_41619_() && ModEnchantments.countTwineEnchantments(s) > 0
                                && ModEnchantments.isPureProjectileItem(s)) {
                            dynamicProjectile = s;
                            getItemSource = "Inventory(slot=" + i + " 兜底)";
                            break;
                        }
                    }
                }
            }
        }

        // A null, empty or unenchanted stack ends the method here with only a debug log, leaving
        // the projectile without an override.
        if (dynamicProjectile == null || dynamicProjectile.m_41619_() || ModEnchantments.countTwineEnchantments(dynamicProjectile) <= 0) {
            final String finalSource = getItemSource;
            final ItemStack pIdOfDynamic = dynamicProjectile;
            hotLog(() -> "[ProjectileVariant] 未命中附魔: 实体=" + entityId
                + " 取弹来源=" + (finalSource == null ? "N/A" : finalSource)
                + " 弹药=" + (pIdOfDynamic == null || pIdOfDynamic.m_41619_() ? "EMPTY" : BuiltInRegistries.f_257033_.m_7981_(pIdOfDynamic.m_41720_())));
            return;
        }

        // levels maps each enchantment on the stack to its level; strikeConfig maps level numbers
        // written as strings, such as "2", to the ratio added for the enchanted type.
        Map<Enchantment, Integer> levels = EnchantmentHelper.m_44831_(dynamicProjectile);
        Map<String, Float> strikeConfig = ConfigLoader.getProjectileStrikeBonusLevels();
        Map<String, Float> appliedBonus = new LinkedHashMap<>();

        // 以弹射物基础分布为起点，叠加附魔加成后写入完整覆盖分布
        Map<String, Float> baseDist = ConfigLoader.getProjectileDistribution(entityId);
        // The base distribution is copied into a LinkedHashMap so the config's map is not changed
        // and its order is kept; with no base entry the override starts empty and holds only
        // enchantment bonuses.
        Map<String, Float> finalDist = new LinkedHashMap<>(baseDist != null ? baseDist : Map.of());

        for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeTwineEnchantment>> entry :
                ModEnchantments.TWINE_ENCHANTMENTS.entrySet()) {
            String type = entry.getKey();
            ModEnchantments.DamageTypeTwineEnchantment enc = entry.getValue().orElse(null);
            if (enc == null) continue;

            // Each registered Twine enchantment is keyed by its damage type; a missing registry
            // entry or a level of 0 adds nothing.
            int level = levels.getOrDefault(enc, 0);
            if (level <= 0) continue;

            String lvStr = Integer.toString(level);
            // The lookup is by exact level: a level with no configured value, or a value of 0 or
            // below, is recorded in appliedBonus as 0 and leaves the distribution unchanged.
            Float projectileStrike = strikeConfig.get(lvStr);

            if (projectileStrike == null || projectileStrike <= 0f) {
                appliedBonus.put(type + "_Lv" + level, 0f);
                continue;
            }

            // Bonuses are added to the existing ratio without renormalising, so the ratios can sum
            // above 1. Example: base {blunt=0.5} with a blunt Twine enchantment at level 2 and
            // strike config "2"=0.3 gives blunt=0.8; a type absent from the base is inserted as
            // 0.3.
            finalDist.merge(type, projectileStrike, Float::sum);
            // The logged bonus is rounded to three decimals, for example 0.30000001 becomes 0.3;
            // the distribution itself keeps the unrounded float.
            appliedBonus.put(type + "_Lv" + level, Math.round(projectileStrike * 1000f) / 1000f);
        }

        // An empty result writes nothing, so the projectile keeps whatever override it already
        // had, if any.
        if (!finalDist.isEmpty()) {
            // 通过 Mixin 桥接方法写入覆盖分布
            boolean ok = ProjectileOverrideHelper.setOverride(proj, finalDist);
            if (ok) {
                final ItemStack pIdDyn = dynamicProjectile;
                final String pSource = getItemSource;
                hotLog(() -> "[ProjectileVariant] OK → 实体=" + entityId
                    + ", 弹药=" + BuiltInRegistries.f_257033_.m_7981_(pIdDyn.m_41720_())
                    + ", 取弹来源=" + pSource
                    + ", 附魔加成=" + appliedBonus
                    + ", 最终覆盖分布=" + finalDist.entrySet().stream()
                    .sorted((a, b) -> Float.compare(b.getValue(), a.getValue()))
                    .map(e -> String.format("%s=%.2f", e.getKey(), e.getValue()))
                    .collect(Collectors.joining(", ", "{", "}")));
            }
        }
    }

    /**
     * Runs in the earliest priority band and pairs with the LOWEST-priority onDamageApplied, which
     * consumes the thread-local values set during this call.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDamage(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        Map<String, Float> damage = tryResolveDamageDistribution(target, source);
        // With no resolved distribution the event is left untouched, so the unmodified amount
        // applies and no pending values are set.
        if (damage == null || damage.isEmpty()) {
            return;
        }
        applyModifiedDamage(event, target, damage);
    }

    // lastDamage 字段只查找一次（找不到时为 null，写回时记录警告）
    private static final Field LAST_DAMAGE_FIELD = findLastDamageField();
    static {
        // The field is looked up once, when the class initialises; setAccessible lets the
        // reflective write reach a non-public field, and a null result makes every later
        // write-back fail and be logged.
        if (LAST_DAMAGE_FIELD != null) LAST_DAMAGE_FIELD.setAccessible(true);
    }

    // 伤害结算后：执行待处理治疗、写回 lastDamage，然后清空两者（事件被取消也清空，避免带到下一次伤害）
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onDamageApplied(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Healing runs before the lastDamage write, and each is skipped when its sentinel value (0
        // healing, -1 lastDamage) shows applyModifiedDamage did not set it for this hit.
        if (PENDING_HEALING.get() > 0) target.m_5634_(PENDING_HEALING.get());
        if (PENDING_LAST_DAMAGE.get() >= 0) {
            try {
                // If no field was found, LAST_DAMAGE_FIELD is null and the resulting
                // NullPointerException is caught here and logged like any other reflection
                // failure.
                LAST_DAMAGE_FIELD.setFloat(target, PENDING_LAST_DAMAGE.get());
            } catch (Exception e) {
                LOGGER.warn("[LastDamage] 写回 lastDamage 失败: {}", e.toString());
            }
        }
        // Reset unconditionally so values from this hit cannot carry into the next hurt event
        // handled on the same thread.
        PENDING_HEALING.set(0f);
        PENDING_LAST_DAMAGE.set(-1f);
    }

    /**
     * 解析本次伤害的类型分布（优先级从高到低）：
     * 1. Hook 通道 override
     * 2. projectile_item_mappings 替换实体的弹射物分布
     * 3. 远程：弹药分布 / 弹射物 override 或基础分布 / 武器分布
     * 4. 近战：NBT 分布 / 武器分布
     * 5. 空手分布（种族 / 实体类型）
     * 6. 无攻击源时的方块分布
     * 7. 伤害类型映射表
     * 8. 直接攻击者兜底为钝击
     */
    private Map<String, Float> tryResolveDamageDistribution(LivingEntity target, DamageSource source) {
        // sourceEntity is the entity credited with the attack and directEntity the one that made
        // contact; a hit counts as ranged only when both exist and differ, as with a shooter and
        // its arrow.
        Entity sourceEntity = source.m_7639_();
        Entity directEntity = source.m_7640_();
        boolean isRanged = sourceEntity != null && directEntity != null && sourceEntity != directEntity;
        Map<String, Float> damage = null;
        ItemStack attackerWeapon = null;

        // 第 0 级：Hook 通道 override（最高优先级）
        Map<String, Float> hookOverride = DISTRIBUTION_OVERRIDE.get();
        // An empty hook map is treated as absent. The attacker's main-hand item is recorded so the
        // Twine weapon bonus is still added at the end of this method.
        if (hookOverride != null && !hookOverride.isEmpty()) {
            damage = new LinkedHashMap<>(hookOverride);
            if (sourceEntity instanceof LivingEntity hookAttacker) {
                attackerWeapon = hookAttacker.m_21205_();
            }
            final Map<String, Float> hookRef = damage;
            hotLog(() -> "[Hook] 使用判定框倍率注入分布：" + formatDist(hookRef));
        }

        // Runs only without a hook override; entities lacking the replacement marker go straight
        // on to the ranged or melee routes.
        if (directEntity != null && damage == null) {
            // 检查弹射物是否为 projectile_item_mappings 替换生成的实体
            // 若是，按映射的实体 ID 查弹射物分布
            CompoundTag entityTag = directEntity.getPersistentData();
            if (entityTag.m_128471_("damageoverhaul.replaced_projectile")) {
                String originalItemStr = entityTag.m_128461_("damageoverhaul.original_item");
                try {
                    // The stored id string is parsed back into a ResourceLocation; a malformed
                    // value throws, is logged, and leaves damage null so the normal routes take
                    // over.
                    ResourceLocation originalItemId = new ResourceLocation(originalItemStr);
                    ConfigLoader.ProjectileItemMapping mapping = ConfigLoader.getProjectileMappingForItem(originalItemId);
                    // The mapping is looked up again from the current config, so a mapping that is
                    // no longer present simply skips this step.
                    if (mapping != null) {
                        Map<String, Float> replacedDist = ConfigLoader.getProjectileDistribution(mapping.entityId);
                        if (replacedDist != null && !replacedDist.isEmpty()) {
                            // No attackerWeapon is set on this path, so the final
                            // weapon-enchantment step leaves this distribution as it is.
                            damage = new LinkedHashMap<>(replacedDist);
                            LOGGER.info("[ReplacedProjectile] 原物品={} → 替换实体={} → 使用PROJECTILE_CACHE分布={}",
                                originalItemId, mapping.entityId, formatDist(damage));
                        } else {
                            // 不设 damage，交由后续路由处理
                            LOGGER.info("[ReplacedProjectile] 原物品={} → 替换实体={} 无PROJECTILE_CACHE分布，走damage_type_mappings兜底",
                                originalItemId, mapping.entityId);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.warn("[ReplacedProjectile] 解析替换实体标记失败: original_item={}", originalItemStr);
                }
            }
        }

        // The ranged route only runs while damage is still null, so hook and replaced-projectile
        // distributions always take precedence over it.
        if (damage == null && isRanged) {
            // 远程路由
            ResourceLocation projectileId = BuiltInRegistries.f_256780_.m_7981_(directEntity.m_6095_());
            // 弹药分布优先：识别到弹药时直接使用
            if (ConfigLoader.isAmmoEnabled()) {
                // Ammo resolution tries, in order, the configured distribution for the ammo id, a
                // freshly learned default when auto-learning is on, and the global ammo fallback;
                // the first non-empty one is used.
                ResourceLocation ammoId = AmmoCompat.getAmmoId(directEntity);
                if (ammoId != null) {
                    Map<String, Float> ammoDist = ConfigLoader.getAmmoDistribution(ammoId);
                    // 新弹药类型自动学习：首次遇到未配置的弹药时写入默认分布
                    if ((ammoDist == null || ammoDist.isEmpty()) && ConfigLoader.isAutoLearnAmmo()) {
                        ConfigLoader.addLearnedAmmo(ammoId);
                        ammoDist = ConfigLoader.getAmmoDistribution(ammoId);
                    }
                    if (ammoDist == null || ammoDist.isEmpty()) {
                        // 使用全局弹药兜底分布
                        ammoDist = ConfigLoader.getAmmoFallbackDistribution();
                    }
                    if (ammoDist != null && !ammoDist.isEmpty()) {
                        Map<String, Float> resolved = new LinkedHashMap<>(ammoDist);
                        // 叠加发射武器附魔加成：优先 AmmoCompat 提取的发射武器，否则取射手主手
                        ItemStack fired = AmmoCompat.getFiredWeapon(directEntity);
                        ItemStack weaponForStrike = (fired != null && !fired.m_41619_()) ? fired
                            : (sourceEntity instanceof LivingEntity s) ? s.m_21205_()
                            : ItemStack.f_41583_;
                        if (weaponForStrike != null && !weaponForStrike.m_41619_()) {
                            resolved = applyWeaponStrikeEnchantments(resolved, weaponForStrike);
                        }
                        final Map<String, Float> finalResolved = resolved;
                        hotLog(() -> "[Ammo] 弹药=" + ammoId + " → 分布=" + formatDist(finalResolved));
                        // Returns early: this path already added the weapon bonus itself and skips
                        // the unarmed, block, mapping and blunt fallbacks as well as the final
                        // enchantment step, so the bonus is applied only once.
                        return resolved;
                    }
                }
            }
            // 根据 ranged_damage_sources 决定取弹射物分布还是武器分布
            String actualSource = ConfigLoader.getRangedDamageSourceForProjectile(projectileId);
            hotLog(() -> "[Ranged] 射弹=" + projectileId + " → 判定伤害来源=" + actualSource + "（射手=" + (sourceEntity == null ? "null" : sourceEntity.m_6095_()) + "）");

            if ("projectile".equals(actualSource)) {
                // Mixin override 优先，否则用弹射物基础分布
                boolean hitOverride = false;
                if (directEntity instanceof Projectile) {
                    // The override written in onProjectileJoinLevel already includes the
                    // projectile's Twine bonuses; attackerWeapon stays null here, so no weapon
                    // bonus is stacked on top.
                    Map<String, Float> override = ProjectileOverrideHelper.getOverride(directEntity);
                    if (override != null && !override.isEmpty()) {
                        damage = new LinkedHashMap<>(override);
                        hitOverride = true;
                        final Map<String, Float> overrideRef = damage;
                        hotLog(() -> "[Ranged] ✅ 命中射弹 Mixin 预存分布 override：" + formatDist(overrideRef));
                    }
                }
                if (!hitOverride) {
                    // Without an override the configured distribution for the projectile's entity
                    // type is used; it may be null.
                    damage = tryGetProjectileDistribution(directEntity);
                    final Map<String, Float> baseRef = damage;
                    hotLog(() -> "[Ranged] 使用射弹基础分布（无附魔 override）：" + formatDist(baseRef));
                }
                // 弹射物无分布：回退到射手手持武器的分布
                if ((damage == null || damage.isEmpty()) && sourceEntity instanceof LivingEntity shooter) {
                    // Main hand is tried before off hand. For each hand the distribution stored on
                    // the item wins over the config entry, and a hand with neither is skipped.
                    for (ItemStack hand : new ItemStack[]{shooter.m_21205_(), shooter.m_21206_()}) {
                        if (hand == null || hand.m_41619_()) continue;
                        ResourceLocation handItemId = BuiltInRegistries.f_257033_.m_7981_(hand.m_41720_());
                        Map<String, Float> weaponDist = ModComponents.getDamageDistribution(hand);
                        if (weaponDist == null || weaponDist.isEmpty()) {
                            ConfigLoader.WeaponDistribution wd = ConfigLoader.getWeaponDistribution(handItemId);
                            if (wd != null && wd.damageDistribution != null) weaponDist = wd.damageDistribution;
                        }
                        if (weaponDist == null || weaponDist.isEmpty()) continue;
                        damage = new LinkedHashMap<>(weaponDist);
                        attackerWeapon = hand;  // 赋值给 attackerWeapon，附魔叠加用
                        final Map<String, Float> wdRef = damage;
                        hotLog(() -> "[Ranged] 来源武器回退命中: 射弹=" + projectileId + " → 武器=" + handItemId + " 分布=" + formatDist(wdRef));
                        break;
                    }
                    // 所有武器均无分布配置：自动学习第一把可学习的武器
                    if ((damage == null || damage.isEmpty()) && ConfigLoader.isAutoLearnRangedWeapons()) {
                        for (ItemStack hand : new ItemStack[]{shooter.m_21205_(), shooter.m_21206_()}) {
                            if (hand == null || hand.m_41619_()) continue;
                            ResourceLocation handItemId = BuiltInRegistries.f_257033_.m_7981_(hand.m_41720_());
                            if (ConfigLoader.addLearnedWeapon(handItemId)) {
                                ConfigLoader.WeaponDistribution wd = ConfigLoader.getWeaponDistribution(handItemId);
                                if (wd != null && wd.damageDistribution != null) {
                                    damage = new LinkedHashMap<>(wd.damageDistribution);
                                    attackerWeapon = hand;  // 赋值给 attackerWeapon，附魔叠加用
                                    LOGGER.info("[AutoLearn] 远程武器 {} 首次结算，已自动添加默认分布（穿刺100%）", handItemId);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // 取射手武器分布
                if (sourceEntity instanceof Player player) {
                    attackerWeapon = player.m_21205_();
                    damage = ModComponents.getDamageDistribution(attackerWeapon);
                    // 优先 NBT 武器分布，无则回退配置分布
                    if (damage == null || damage.isEmpty()) {
                        damage = tryGetWeaponDistribution(attackerWeapon);
                    }
                } else if (sourceEntity instanceof LivingEntity livingSource) {
                    attackerWeapon = livingSource.m_21205_();
                    damage = tryGetWeaponDistribution(attackerWeapon);
                }
                final Map<String, Float> dmgRef = damage;
                final ItemStack weaponRef = attackerWeapon;
                hotLog(() -> "[Ranged] 使用武器分布：" + formatDist(dmgRef) + "，武器=" + (weaponRef == null || weaponRef.m_41619_() ? "EMPTY" : weaponRef.m_41720_()) +
                    "，武器附魔总等级(Strike)=" + countWeaponStrikeEnchantments(weaponRef));
            }
        } else if (damage == null) {
            // 近战/非远程
            if (sourceEntity instanceof Player player) {
                attackerWeapon = player.m_21205_();
                damage = ModComponents.getDamageDistribution(attackerWeapon);
                // 优先 NBT 武器分布，无则回退配置分布
                if (damage == null || damage.isEmpty()) {
                    damage = tryGetWeaponDistribution(attackerWeapon);
                }
            } else if (sourceEntity instanceof LivingEntity livingSource) {
                attackerWeapon = livingSource.m_21205_();
                damage = tryGetWeaponDistribution(attackerWeapon);
            }
        }

        // 无武器分布时，检查空手分布
        if (damage == null || damage.isEmpty()) {
            // 玩家种族空手分布优先
            if (sourceEntity instanceof Player unarmedPlayer) {
                // Reached from every route that ended without a distribution, including the ranged
                // ones, so a shooter whose weapon has no data falls back to its own unarmed
                // distribution.
                Map<String, Float> raceUnarmed = RaceConfigLoader.getPlayerUnarmedDistribution(unarmedPlayer);
                if (raceUnarmed != null && !raceUnarmed.isEmpty()) {
                    damage = raceUnarmed;
                    hotLog(() -> "[Unarmed] 使用种族空手分布：" + formatDist(raceUnarmed));
                }
            }
            // 按攻击者实体类型查空手分布
            if ((damage == null || damage.isEmpty()) && sourceEntity != null) {
                ResourceLocation sourceId = BuiltInRegistries.f_256780_.m_7981_(sourceEntity.m_6095_());
                // The per-entity-type unarmed entry may hold a null distribution; later checks
                // treat null and empty alike.
                ConfigLoader.WeaponDistribution ud = sourceId != null
                    ? ConfigLoader.getUnarmedDistribution(sourceId) : null;
                if (ud != null) damage = ud.damageDistribution;
            }
        }

        // 无攻击源 → 检查所在及脚下方块的伤害分布
        if ((damage == null || damage.isEmpty()) && sourceEntity == null && directEntity == null) {
            BlockPos basePos = target.m_20183_();
            // The block at the target's position is checked before the one below it, and the first
            // with a usable distribution wins.
            BlockState[] candidates = {
                target.m_9236_().m_8055_(basePos),
                target.m_9236_().m_8055_(basePos.m_7495_())
            };
            for (BlockState state : candidates) {
                ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
                if (blockId == null) {
                    continue;
                }

                ConfigLoader.BlockDistEntry entry = ConfigLoader.getBlockDistEntry(blockId);
                if (entry == null) {
                    // An unknown block is optionally recorded as learned, and the loop moves on
                    // either way.
                    if (ConfigLoader.isAutoLearnBlockDamage() && ConfigLoader.addLearnedBlock(blockId)) {
                        LOGGER.info("[BlockDist] 自动学习方块源性伤害方块: {}（use_default=true）", blockId);
                    }
                    continue;
                }

                // Entries marked use_default or holding no distribution are skipped, which hands
                // the hit on to the damage-type mapping below.
                if (!entry.useDefault && entry.damageDistribution != null && !entry.damageDistribution.isEmpty()) {
                    damage = new LinkedHashMap<>(entry.damageDistribution);
                    final Map<String, Float> finalDamageRef = damage;
                    hotLog(() -> "[BlockDist] 方块 " + blockId + " 接管伤害: " + formatDist(finalDamageRef));
                    break;
                }
            }
        }

        // 回退到伤害类型映射表
        if (damage == null || damage.isEmpty()) {
            // The mapping is keyed on the damage source itself, so it covers sources with or
            // without entities.
            Map<String, Float> mappedDist = ConfigLoader.getMappedDamageDistribution(source);
            if (mappedDist != null && !mappedDist.isEmpty()) {
                damage = new LinkedHashMap<>(mappedDist);
            }
        }

        // 直接攻击者仍无分布时，默认钝击
        if ((damage == null || damage.isEmpty()) && sourceEntity != null && sourceEntity == directEntity) {
            damage = new HashMap<>();
            damage.put("blunt", 1.0f);
        }

        // 叠加武器附魔加成
        if (damage != null && !damage.isEmpty() && attackerWeapon != null && !attackerWeapon.m_41619_()) {
            final Map<String, Float> beforeRef = damage;
            damage = applyWeaponStrikeEnchantments(damage, attackerWeapon);
            final Map<String, Float> afterRef = damage;
            hotLog(() -> "[Enchant] before=" + formatDist(beforeRef) + ", after=" + formatDist(afterRef)
                + ", appliedWeaponStrike=true, appliedProjectileStrike=SKIPPED(已合并入override分布)");
        }

        return damage;
    }
    /**
     * 在已有伤害分布基础上叠加武器附魔加成
     */
    private Map<String, Float> applyWeaponStrikeEnchantments(Map<String, Float> damage, ItemStack weapon) {
        // Works on a copy, so the caller's map is left unchanged; the copy is a HashMap and does
        // not keep insertion order.
        Map<String, Float> result = new HashMap<>(damage);
        Map<Enchantment, Integer> levels = EnchantmentHelper.m_44831_(weapon);

        for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeTwineEnchantment>> entry :
                ModEnchantments.TWINE_ENCHANTMENTS.entrySet()) {
            String type = entry.getKey();
            ModEnchantments.DamageTypeTwineEnchantment ench = entry.getValue().orElse(null);
            if (ench == null) continue;

            int level = levels.getOrDefault(ench, 0);
            if (level <= 0) continue;

            // The bonus grows linearly with level and is added to the existing ratio, inserting
            // the type if absent. Example: 0.1 per level at level 3 adds 0.3, turning {blunt=1.0}
            // into {blunt=1.3}.
            float bonus = ench.getRatioPerLevel() * level;
            result.merge(type, bonus, Float::sum);
        }

        return result;
    }

    /**
     * 读取弹射物的基础伤害分布（不含附魔叠加）
     */
    private Map<String, Float> tryGetProjectileDistribution(Entity projectile) {
        if (projectile == null) {
            return null;
        }
        // Returns null for a null entity or a missing id; otherwise whatever the config holds for
        // the entity type, which may itself be null.
        ResourceLocation projId = BuiltInRegistries.f_256780_.m_7981_(projectile.m_6095_());
        if (projId == null) {
            return null;
        }
        return ConfigLoader.getProjectileDistribution(projId);
    }

    /** 按比例从高到低格式化分布，供日志使用 */
    private static String formatDist(Map<String, Float> damage) {
        if (damage == null) return "null";
        if (damage.isEmpty()) return "{}";
        // Descending order and two-decimal formatting only affect the log text; the map is not
        // changed.
        return damage.entrySet().stream()
            .sorted((a, b) -> Float.compare(b.getValue(), a.getValue()))
            .map(e -> String.format("%s=%.2f", e.getKey(), e.getValue()))
            .collect(Collectors.joining(", ", "{", "}"));
    }

    /**
     * Sums the levels of every registered Twine enchantment on the stack for the debug log; the
     * number does not feed into damage. Example: levels 2 and 1 on two types give 3.
     */
    private static int countWeaponStrikeEnchantments(ItemStack weapon) {
        if (weapon == null || weapon.m_41619_()) return 0;
        int c = 0;
        Map<Enchantment, Integer> em = EnchantmentHelper.m_44831_(weapon);
        for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeTwineEnchantment>> entry :
            ModEnchantments.TWINE_ENCHANTMENTS.entrySet()) {
            Enchantment enc = entry.getValue().get();
            c += em.getOrDefault(enc, 0);
        }
        return c;
    }

    /**
     * 核心计算逻辑（分类型减免 + 格挡系统）
     */
    private void applyModifiedDamage(LivingHurtEvent event, LivingEntity target, Map<String, Float> damage) {
        // original is the amount as it reaches this method; every per-type value is derived from
        // it before the event amount is replaced.
        float original = event.getAmount();
        ResourceLocation targetId = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());

        // Base resistances come from the target's entity type, armour and enchantment resistances
        // from its equipment, and armorValue is the target's armour total used by the deflection
        // check.
        ConfigLoader.EntityResistance baseResistance = ConfigLoader.getResistance(targetId);
        Map<String, Float> armorResistance = getArmorResistance(target);
        Map<String, Float> enchantResistance = getEnchantmentProtection(target);
        float armorValue = target.m_21230_();

        float finalDamage = 0;
        float healing = 0;

        Entity sourceEntity = event.getSource().m_7639_();
        // Charm attack bonuses apply only to player attackers and charm resistances only to player
        // targets; potion damage modifiers need a living attacker, while potion resistances are
        // read for any target.
        Map<String, Float> attackBonuses = (sourceEntity instanceof Player attackerPlayer)
                ? CharmEffectHandler.getAttackBonuses(attackerPlayer, damage.keySet())
                : Collections.emptyMap();
        Map<String, Float> charmResistances = (target instanceof Player defenderPlayer)
                ? CharmEffectHandler.getDefenseResistances(defenderPlayer, damage.keySet())
                : Collections.emptyMap();
        Map<String, Float> potionDamageMods = (sourceEntity instanceof LivingEntity livingSource)
                ? ModMobEffects.getTypeDamageModifier(livingSource)
                : Collections.emptyMap();
        Map<String, Float> potionResistMods = ModMobEffects
                .getTypeResistanceModifier(target);

        // 属性补正：根据攻击者武器缩放点数计算各类伤害加成，乘入各类型原始伤害
        Map<String, Float> weaponScalingBonuses;
        // 武器缩放：主手有缩放表则用主手，否则副手有则用副手，否则主手
        if (ConfigLoader.isWeaponScalingEnabled() && MoreAttributesBridge.isScalingActive()
                && sourceEntity instanceof Player scalingAttacker) {
            ItemStack mainHand = scalingAttacker.m_21205_();
            ItemStack offHand = scalingAttacker.m_21206_();
            ResourceLocation mainId = (mainHand != null && !mainHand.m_41619_())
                    ? BuiltInRegistries.f_257033_.m_7981_(mainHand.m_41720_()) : null;
            ResourceLocation offId = (offHand != null && !offHand.m_41619_())
                    ? BuiltInRegistries.f_257033_.m_7981_(offHand.m_41720_()) : null;
            boolean mainHas = mainId != null
                    && ConfigLoader.getWeaponScalingRow(mainId.toString()) != null;
            boolean offHas = offId != null
                    && ConfigLoader.getWeaponScalingRow(offId.toString()) != null;
            // Main hand with a scaling row beats off hand with one; with neither, the main hand is
            // used, which has no row and so gives no corrections.
            ItemStack scalingWeapon = mainHas ? mainHand
                    : (offHas ? offHand : mainHand);
            ConfigLoader.ScalingRow wrow = (scalingWeapon == null || scalingWeapon.m_41619_()) ? null
                    : ConfigLoader.getWeaponScalingRow(
                            BuiltInRegistries.f_257033_.m_7981_(scalingWeapon.m_41720_()).toString());
            // computeCorrections turns the row and the attacker's effective attribute points into
            // per-type bonuses that are added inside the typeDamage multiplier below.
            weaponScalingBonuses = wrow == null ? Collections.emptyMap()
                    : ConfigLoader.computeCorrections(wrow, MoreAttributesBridge.getEffectivePoints(scalingAttacker));
        } else {
            weaponScalingBonuses = Collections.emptyMap();
        }
        // 护甲缩放：防御者每件有缩放表的防具，按类型给出 (1 - 补正) 系数，各件系数连乘
        Map<String, Float> armorScalingFactors = new HashMap<>();
        // Only player defenders with a non-empty point map get armour scaling; each worn piece
        // with a scaling row adds its own factor.
        if (ConfigLoader.isArmorScalingEnabled() && MoreAttributesBridge.isScalingActive()
                && target instanceof Player scalingDefender) {
            Map<String, Integer> points = MoreAttributesBridge.getEffectivePoints(scalingDefender);
            if (!points.isEmpty()) {
                for (EquipmentSlot slot : new EquipmentSlot[]{
                        EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    ItemStack armorStack = scalingDefender.m_6844_(slot);
                    if (armorStack == null || armorStack.m_41619_()) continue;
                    ResourceLocation aid = BuiltInRegistries.f_257033_.m_7981_(armorStack.m_41720_());
                    ConfigLoader.ScalingRow arow = aid == null ? null
                            : ConfigLoader.getArmorScalingRow(aid.toString());
                    if (arow == null) continue;
                    Map<String, Float> piece = ConfigLoader.computeCorrections(arow, points);
                    for (Map.Entry<String, Float> pe : piece.entrySet()) {
                        // Factors multiply across pieces. Example: corrections of 0.1 on the
                        // helmet and 0.2 on the chestplate for one type give 0.9 × 0.8 = 0.72 of
                        // the damage for that type.
                        armorScalingFactors.merge(pe.getKey(), 1f - pe.getValue(), (a, b) -> a * b);
                    }
                }
            }
        }

        hotLog(() -> "[DamageCalc] 目标=" + targetId + " 原伤害=" + original
                + ", 输入分布=" + formatDist(damage)
                + ", 攻击饰品加成=" + attackBonuses
                + ", 饰品类型抗性=" + charmResistances
                + ", 药水增伤=" + potionDamageMods
                + ", 药水抗性修正=" + potionResistMods
                + ", 武器补正=" + weaponScalingBonuses
                + ", 盔甲补正系数=" + armorScalingFactors);

        Map<String, Float> typeValues = new LinkedHashMap<>();
        // ===== 分类型伤害计算 =====
        for (Map.Entry<String, Float> entry : damage.entrySet()) {
            String type = entry.getKey();
            float ratio = entry.getValue();
            float attackBonus = attackBonuses.getOrDefault(type, 0f);
            float potionBonus = potionDamageMods.getOrDefault(type, 0f);
            // 武器属性补正（可为负）
            float weaponScaling = weaponScalingBonuses.getOrDefault(type, 0f);

            // 类型伤害 = 原始伤害 × 比例 × max(0, 1 + 饰品增伤 + 药水增伤 + 武器补正)
            float typeDamage = original * ratio * Math.max(0f, 1f + attackBonus + potionBonus + weaponScaling);
            float baseResist = baseResistance == null ? 0
                    : baseResistance.modifiers.getOrDefault(type, 0f);
            // Resistances are percentages: 25 removes a quarter, negative values raise damage, and
            // values above 100 make afterBase negative, which later becomes healing.
            float afterBase = typeDamage * (1 - baseResist / 100f);

            // 弹开判定：仅对受影响的类型生效，弹开则跳过该类型
            if (ConfigLoader.isDeflectionEnabled() && ConfigLoader.isDeflectionAffected(type) && afterBase > 0) {
                float armorRatio = armorValue / afterBase;
                float X = ConfigLoader.getDeflectionX();
                if (armorRatio >= X) {
                    float Z = ConfigLoader.getDeflectionZ();
                    // Since armorRatio is at least X, X / armorRatio is at most 1 and chance never
                    // exceeds Z. Example: armour 20 against afterBase 4 gives ratio 5; with X = 2
                    // and Z = 0.5 the chance is 0.4 × 0.5 = 0.2.
                    float chance = (X / armorRatio) * Z;
                    if (target.m_217043_().m_188501_() < chance) {
                        hotLog(() -> "[DamageCalc] 类型=" + type + " 被弹开（miss），原伤害=" + typeDamage);
                        // A deflected type never reaches typeValues, so it contributes neither
                        // damage nor healing.
                        continue;  // 该类型弹开，跳过
                    }
                }
            }

            float armorResist = armorResistance.getOrDefault(type, 0f);
            // Armour resistance applies after base resistance, multiplicatively: 20% base then 50%
            // armour leaves 0.8 × 0.5 = 40% of typeDamage.
            float afterArmor = afterBase * (1 - armorResist / 100f);

            // 种族抗性（百分比，正值减伤，负值增伤），在附魔/药水抗性之前计算
            float raceResist = 0f;
            // Race resistances are read per type inside the loop, and only for player targets.
            if (target instanceof Player racePlayer) {
                Map<String, Float> raceRes = RaceConfigLoader
                    .getPlayerRaceResistances(racePlayer);
                if (raceRes != null) raceResist = raceRes.getOrDefault(type, 0f);
            }
            float afterRace = afterArmor * (1 - raceResist / 100f);
            final float raceResistF = raceResist;  // final for lambda

            float enchantResist = enchantResistance.getOrDefault(type, 0f);
            float potionResist = potionResistMods.getOrDefault(type, 0f);
            // 护甲属性补正系数（无补正的类型为 1.0）
            float armorScalingFactor = armorScalingFactors.getOrDefault(type, 1f);
            // 饰品类型抗性
            float charmResist = charmResistances.getOrDefault(type, 0f);
            // 饰品抗性下限为 0
            charmResist = Math.max(0f, charmResist);

            // Enchantment and potion resistances are summed as percentages before being applied,
            // the armour scaling factor multiplies, and the charm resistance is a fraction rather
            // than a percentage. Example: afterRace 10 with enchant 20 and potion 10 gives 7,
            // factor 0.72 gives 5.04, and charm 0.1 gives about 4.54.
            float value = afterRace * (1 - (enchantResist + potionResist) / 100f)
                          * armorScalingFactor * (1 - charmResist);
            hotLog(() -> "[DamageCalc]   " + String.format("%-10s", type)
                    + ": ratio=" + String.format("%.2f", ratio)
                    + "×原伤=" + String.format("%.2f", typeDamage)
                    + "(药水" + String.format("%+.2f", potionBonus)
                    + "/武器补正" + String.format("%+.2f", weaponScaling)
                    + ") → 自抗后" + String.format("%.2f", afterBase)
                    + " → 甲抗后" + String.format("%.2f", afterArmor)
                    + " → 种族抗后" + String.format("%.2f", afterRace) + "(种族" + String.format("%.1f", raceResistF) + "%)"
                    + " → 附魔+药水抗后" + String.format("%.2f", afterRace * (1 - (enchantResist + potionResist) / 100f))
                    + "(附魔" + String.format("%.1f", enchantResist) + "%+药水" + String.format("%+.1f", potionResist) + "%)"
                    + " → 盔甲补正后" + String.format("%.2f", afterRace * (1 - (enchantResist + potionResist) / 100f) * armorScalingFactor)
                    + "(×" + String.format("%.3f", armorScalingFactor) + ")"
                    + " → 饰品抗后" + String.format("%.2f", value));

            // Negative results are stored as they are; their sign later decides whether they count
            // as damage or as healing.
            typeValues.put(type, value);
        }

        // ===== 格挡系统（一次性处理所有类型）=====
        WeaponBlockHandler.BlockResult blockResult =
            WeaponBlockHandler.resolveBlock(target, event.getSource(), typeValues);

        // 正值计入伤害，负值计入治疗
        for (float v : blockResult.values.values()) {
            // Summation uses the values returned by the block resolver, not typeValues, so any
            // reduction it applied is included. Example: values {blunt=4, fire=-1} give 4 damage
            // and 1 healing.
            if (v >= 0) {
                finalDamage += v;
            } else {
                healing += -v;
            }
        }

        if (blockResult.blocked) {
            hotLog(() -> "[Block] " + targetId + " 格挡成功，伤害已按武器配置减免");
        }

        float finalDmgRef = finalDamage;
        float healRef = healing;
        hotLog(() -> "[DamageCalc] → 调整后伤害=" + String.format("%.2f", finalDmgRef)
                + ", 治疗量=" + String.format("%.2f", healRef) + "（原为" + String.format("%.2f", original) + "）");

        event.setAmount(Math.max(0, finalDamage));

        // Setting 0 asks onDamageApplied to write lastDamage as 0 for every hit handled here;
        // healing is stored only when positive.
        PENDING_LAST_DAMAGE.set(0f);
        if (healing > 0) {
            PENDING_HEALING.set(healing);
        }

        // 冲击判定（格挡成功则跳过）
        if (!blockResult.blocked) {
            // Impact checks run only when the block resolver reports no block.
            ImpactEffectHandler.checkImpact(target, event.getSource());
        }
    }

    /**
     * 计算目标装备附魔的伤害类型防护（护甲栏 + 非护甲的手持物品，多附魔合并）
     */
    private Map<String, Float> getEnchantmentProtection(LivingEntity target) {
        // Armour slots count at the armour-item rate; held items count at the other rate and are
        // skipped when they are ArmorItems, so armour held in a hand adds nothing here.
        Map<String, Float> total = new HashMap<>();

        for (ItemStack armorSlot : target.m_6168_()) {
            if (armorSlot.m_41619_()) continue;
            accumulateTwineDefense(total, armorSlot, true);
        }

        for (ItemStack handSlot : target.m_6167_()) {
            if (handSlot.m_41619_() || handSlot.m_41720_() instanceof ArmorItem) continue;
            accumulateTwineDefense(total, handSlot, false);
        }

        return total;
    }

    private void accumulateTwineDefense(Map<String, Float> total, ItemStack stack, boolean armorItem) {
        Map<Enchantment, Integer> levels = EnchantmentHelper.m_44831_(stack);
        for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeTwineEnchantment>> entry :
                ModEnchantments.TWINE_ENCHANTMENTS.entrySet()) {
            String type = entry.getKey();
            ModEnchantments.DamageTypeTwineEnchantment ench = entry.getValue().orElse(null);
            if (ench == null) continue;
            int level = levels.getOrDefault(ench, 0);
            if (level <= 0) continue;
            float resist = ench.getDefensePercentPerLevel(armorItem) * level;
            // The per-level defence percent depends on whether the stack sits in an armour slot;
            // several stacks with the same type are merged through
            // ConfigLoader.combineResistancePercent.
            total.merge(type, resist, ConfigLoader::combineResistancePercent);
        }
    }

    /**
     * 获取武器的配置伤害分布
     */
    private Map<String, Float> tryGetWeaponDistribution(ItemStack weapon) {
        // Expects a non-null stack; an empty stack, an item without an id or an item without a
        // config entry gives null.
        if (weapon.m_41619_()) return null;
        ResourceLocation weaponId = BuiltInRegistries.f_257033_.m_7981_(weapon.m_41720_());
        if (weaponId == null) return null;
        ConfigLoader.WeaponDistribution wd = ConfigLoader.getWeaponDistribution(weaponId);
        return wd != null ? wd.damageDistribution : null;
    }

    /**
     * 计算目标装备（通过映射表）的护甲抗性（多件堆叠）
     */
    private Map<String, Float> getArmorResistance(LivingEntity entity) {
        Map<String, Float> total = new HashMap<>();

        // Each worn piece's configured resistances are merged per type; pieces without a config
        // entry are skipped.
        for (ItemStack armorSlot : entity.m_6168_()) {
            if (armorSlot.m_41619_()) continue;
            ResourceLocation armorId = BuiltInRegistries.f_257033_.m_7981_(armorSlot.m_41720_());
            if (armorId == null) continue;
            ConfigLoader.ArmorResistance ar = ConfigLoader.getArmorResistance(armorId);
            if (ar == null) continue;

            // The first piece sets a type's value directly and later pieces stack
            // multiplicatively, so for inputs below 100 the total approaches 100 but stays below
            // it. Example: two pieces at 50 give 100 × (1 − 0.5 × 0.5) = 75.
            for (Map.Entry<String, Float> entry : ar.resistances.entrySet()) {
                // 盔甲抗性叠加：1-(1-a)*(1-b)
                total.merge(entry.getKey(), entry.getValue(),
                        (a, b) -> 100f * (1f - (1f - a / 100f) * (1f - b / 100f)));
            }
        }
        return total;
    }

    /**
     * 通过反射调用 Mixin 注入的桥接方法，读写弹射物的分布覆盖。
     */
    static final class ProjectileOverrideHelper {
        /**
         * Names of the bridge methods looked up on projectile classes; getMethod finds only public
         * methods, inherited ones included, so the bridge must be public on the projectile's class
         * or a superclass.
         */
        private static final String GETTER = "damageoverhaul$getDamageDistributionOverride";
        private static final String SETTER = "damageoverhaul$setDamageDistributionOverride";

        @SuppressWarnings("unchecked")
        static Map<String, Float> getOverride(Object projectile) {
            if (projectile == null) return null;
            try {
                Method m = projectile.getClass().getMethod(GETTER);
                m.setAccessible(true);
                Object r = m.invoke(projectile);
                // A non-Map return value is treated as no override; the map is returned as is, and
                // the caller copies it.
                return r instanceof Map ? (Map<String, Float>) r : null;
            } catch (NoSuchMethodException ignored) {
                // 桥接方法未注入，安全降级
                return null;
            } catch (Exception e) {
                LOGGER.warn("[ProjectileOverride] 读取 Mixin override 失败: {}", e.toString());
                return null;
            }
        }

        static boolean setOverride(Object projectile, Map<String, Float> override) {
            if (projectile == null) return false;
            try {
                // The setter is looked up with a Map parameter type; a missing method logs a
                // warning on every call, while the getter stays silent in the same case.
                Method m = projectile.getClass().getMethod(SETTER, Map.class);
                m.setAccessible(true);
                m.invoke(projectile, override);
                return true;
            } catch (NoSuchMethodException ignored) {
                LOGGER.warn("[ProjectileOverride] Mixin 字段未注入（{} 缺失），射弹附魔覆盖未写入。实体={}",
                    SETTER, projectile.getClass().getName());
                return false;
            } catch (Exception e) {
                LOGGER.warn("[ProjectileOverride] 写入 Mixin override 失败: {}", e.toString());
                return false;
            }
        }
    }

    // 查找 LivingEntity 的 lastDamage 字段：先按名称，再按 SRG 名，最后取最后一个非静态 float 字段
    private static Field findLastDamageField() {
        try {
            // Only fields declared on LivingEntity itself are searched, not those of its
            // superclasses.
            return LivingEntity.class.getDeclaredField("lastDamage");
        } catch (NoSuchFieldException ignored) {}
        // Candidate names are tried in the listed order and the first present one is returned.
        for (String name : new String[]{"f_20898_", "f_20894_", "f_20895_"}) {
            try {
                return LivingEntity.class.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {}
        }
        Field best = null;
        // As a last resort the last non-static float field that getDeclaredFields reports is
        // taken, excluding one named invulnerableTime; null is returned if none qualifies.
        for (Field f : LivingEntity.class.getDeclaredFields()) {
            if (f.getType() == float.class && !f.getName().equals("invulnerableTime")
                && !Modifier.isStatic(f.getModifiers())) {
                best = f;
            }
        }
        return best;
    }
}
