/*
 * Builds the client-side tooltip for an item by appending up to nine optional sections after the
 * lines already present: ammo damage split, melee damage split, projectile damage split,
 * resistances, mana repair, external charm bonuses, ability grades, guard break and toughness.
 * Each section has its own ConfigLoader show flag and reads its data from ConfigLoader lookups
 * keyed by the item's registry id. Damage-type enchantments from
 * ModEnchantments.TWINE_ENCHANTMENTS add to the weapon, projectile and resistance sections. A
 * single addedSection flag, shared by every section in a fixed order, puts a separator before any
 * section that follows one already written. Helper methods supply the base damage, either from the
 * main-hand attribute modifiers or by parsing the existing tooltip text, and wrap ability-grade
 * chips to a pixel width.
 */
package com.yourname.damageoverhaul.client;

import com.google.common.collect.Multimap;
import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.integration.MoreAttributesBridge;
import com.yourname.damageoverhaul.registry.ModComponents;
import com.yourname.damageoverhaul.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * The handler method is an instance method, so Forge only calls it when an instance of this class
 * is registered on the event bus, not the class itself.
 */
@OnlyIn(Dist.CLIENT)
public class TooltipHandler {

    /**
     * Sections run top to bottom and only append. The weapon section's text parser reads the whole
     * tooltip list, so it also sees any ammo lines added just before it.
     */
    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Returns before any lookup, so the tooltip is left unchanged for stacks that fail this
        // check.
        if (stack.m_41619_()) return;

        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Without an id none of the config lookups below can be keyed, so the tooltip is left
        // unchanged.
        if (itemId == null) return;

        List<Component> tooltip = event.getToolTip();

        // Set to true by each section that writes output and tested by the next one, so separators
        // only appear between sections and never at the top.
        boolean addedSection = false;

        // ========== 0. 弹药分配 ==========
        if (ConfigLoader.showAmmoDistribution()) {
            // A direct lookup by item id comes first. The NBT fallback below runs only when that
            // lookup returns nothing.
            Map<String, Float> ammoDist = ConfigLoader.getAmmoDistribution(itemId);
            // Items with the id tacz:ammo hold their actual ammo id in the stack tag, so the
            // distribution is looked up under that id instead.
            if (ammoDist == null && "tacz".equals(itemId.m_135827_()) && "ammo".equals(itemId.m_135815_())) {
                CompoundTag tag = stack.m_41783_();
                if (tag != null) {
                    String ammoIdStr = tag.m_128461_("AmmoId");
                    // An empty AmmoId string is skipped rather than turned into a resource
                    // location.
                    if (!ammoIdStr.isEmpty()) {
                        try {
                            // A malformed id string throws while the ResourceLocation is being
                            // built. The exception is swallowed and ammoDist stays null, so the
                            // section is simply left out.
                            ammoDist = ConfigLoader.getAmmoDistribution(new ResourceLocation(ammoIdStr));
                        } catch (Exception ignored) {}
                    }
                }
            }
            if (ammoDist != null && !ammoDist.isEmpty()) {
                // The title is written only when at least one share is positive, so a map of all
                // zeros or nulls adds nothing.
                boolean anyPositive = false;
                for (Float v : ammoDist.values()) {
                    if (v != null && v > 0) { anyPositive = true; break; }
                }
                if (anyPositive) {
                    if (addedSection) tooltip.add(Component.m_237119_());
                    tooltip.add(Component.m_237115_("tooltip.damageoverhaul.ammo_title").m_130940_(ChatFormatting.GOLD));
                    List<Map.Entry<String, Float>> sorted = new ArrayList<>(ammoDist.entrySet());
                    // Null and non-positive entries are removed before sorting, because the
                    // comparator unboxes each value.
                    sorted.removeIf(e -> e.getValue() == null || e.getValue() <= 0);
                    // Sorted from largest share to smallest, so the main damage type is listed
                    // first.
                    sorted.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
                    for (Map.Entry<String, Float> entry : sorted) {
                        // Shares are fractions. For example, 0.625 becomes 62.5 and rounds to 63%.
                        int percent = Math.round(entry.getValue() * 100);
                        tooltip.add(Component.m_237113_("  ")
                                .m_7220_(Component.m_237115_("damageoverhaul.type." + entry.getKey()).m_130940_(ChatFormatting.YELLOW))
                                .m_7220_(Component.m_237113_(" " + percent + "%").m_130940_(ChatFormatting.AQUA)));
                    }
                    addedSection = true;
                }
            }
        }

        // ========== 1. 武器伤害属性（物品组件优先，回退到配置） ==========
        if (ConfigLoader.showWeaponDistribution()) {
            // A distribution stored on the stack itself takes priority. The per-item config is
            // used only when that is null or empty.
            Map<String, Float> distribution = ModComponents.getDamageDistribution(stack);
            if (distribution == null || distribution.isEmpty()) {
                ConfigLoader.WeaponDistribution wd = ConfigLoader.getWeaponDistribution(itemId);
                if (wd != null) {
                    distribution = wd.damageDistribution;
                }
            }
            if (distribution != null && !distribution.isEmpty()) {
                // Checks whether the item carries any main-hand modifiers for the attribute that
                // getAttackDamage sums, so that method never returns its bare base of 1.0 for an
                // item with no such modifiers.
                boolean hasAttr = hasMainhandAttackDamage(stack);
                float baseDamage;
                if (hasAttr) {
                    // 存在主手攻击伤害属性：使用属性读数
                    baseDamage = getAttackDamage(stack);
                } else {
                    // 无攻击伤害属性：从 Tooltip 文本解析
                    baseDamage = parseDamageFromTooltip(tooltip);
                }

                // Works on a copy, so merging enchantment bonuses never writes back into the
                // stack's or the config's map.
                Map<String, Float> finalDist = new LinkedHashMap<>(distribution);
                Map<String, Float> strikeBonus = new LinkedHashMap<>();
                Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);

                // 合并伤害类型附魔加成
                for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeTwineEnchantment>> encEntry
                        : ModEnchantments.TWINE_ENCHANTMENTS.entrySet()) {
                    ModEnchantments.DamageTypeTwineEnchantment ench = encEntry.getValue().orElse(null);
                    if (ench == null) continue;
                    // Enchantments missing from the stack count as level 0 and are skipped.
                    int level = enchants.getOrDefault(ench, 0);
                    if (level <= 0) continue;
                    // The bonus grows linearly with level. For example, 0.1 per level at level 3
                    // gives 0.3, and an existing 0.5 share for that type becomes 0.8. Merged
                    // shares can therefore add up to more than 1.
                    float bonus = ench.getRatioPerLevel() * level;
                    finalDist.merge(encEntry.getKey(), bonus, Float::sum);
                    // Only the enchantment's own part is kept here, so the line can show the added
                    // amount separately from the merged total.
                    strikeBonus.put(encEntry.getKey(), bonus);
                }
                // When any bonus applies, the title gets the enchanted suffix.
                boolean hasStrike = !strikeBonus.isEmpty();

                if (addedSection) tooltip.add(Component.m_237119_());
                MutableComponent title = Component.m_237115_("tooltip.damageoverhaul.title").m_130940_(ChatFormatting.GOLD);
                if (hasStrike) {
                    title = title.m_7220_(Component.m_237115_("tooltip.damageoverhaul.enchanted_suffix").m_130940_(ChatFormatting.GREEN));
                }
                tooltip.add(title);

                List<Map.Entry<String, Float>> sorted = new ArrayList<>(finalDist.entrySet());
                sorted.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
                for (Map.Entry<String, Float> entry : sorted) {
                    float ratio = entry.getValue();
                    // Non-positive shares are dropped here rather than before sorting.
                    if (ratio <= 0) continue;
                    String typeName = entry.getKey();
                    int percent = Math.round(ratio * 100);
                    Float bonus = strikeBonus.get(typeName);
                    MutableComponent line = Component.m_237113_("  ")
                            .m_7220_(Component.m_237115_("damageoverhaul.type." + typeName).m_130940_(ChatFormatting.YELLOW));
                    // With a known base damage, the absolute amount is shown with the share. For
                    // example, base 7.0 and ratio 0.8 give "5.6 (80%)".
                    if (baseDamage > 0) {
                        line = line.m_7220_(Component.m_237113_(" "))
                                .m_7220_(Component.m_237113_(String.format("%.1f", baseDamage * ratio)).m_130940_(ChatFormatting.WHITE))
                                .m_7220_(Component.m_237113_(" (" + percent + "%)").m_130940_(ChatFormatting.GRAY));
                    } else {
                        // Without a base damage, only the percentage is shown, in a different
                        // colour.
                        line = line.m_7220_(Component.m_237113_(" (" + percent + "%)").m_130940_(ChatFormatting.AQUA));
                    }
                    if (bonus != null && bonus > 0) {
                        // The green bonus follows the same mode as the line. Base 7.0 with bonus
                        // 0.3 shows "(+2.1)", and without a base it shows "(+30%)".
                        MutableComponent bonusCmp = (baseDamage > 0)
                                ? Component.m_237113_(" (+" + String.format("%.1f", baseDamage * bonus) + ")")
                                : Component.m_237113_(" (+" + Math.round(bonus * 100) + "%)");
                        line = line.m_7220_(bonusCmp.m_130940_(ChatFormatting.GREEN));
                    }
                    tooltip.add(line);
                }
                addedSection = true;
            }
        }

        // ========== 2. 远程弹射物伤害属性 ==========
        if (ConfigLoader.showProjectileDistribution()) {
            ConfigLoader.ProjectileItemMapping mapping = ConfigLoader.getProjectileMappingForItem(itemId);
            // When the item has no mapping, or its mapping has no entity id, the item id itself is
            // used as the projectile entity id.
            ResourceLocation projectileEntityId = (mapping != null) ? mapping.entityId : null;
            if (projectileEntityId == null) projectileEntityId = itemId;
            // A full projectile config wins. The plain distribution lookup is used only when no
            // config exists for that entity id. A config whose distribution is null leaves
            // projDist null, and the section is skipped.
            ConfigLoader.ProjectileConfig projCfg = ConfigLoader.getAllProjectileConfigs().get(projectileEntityId);
            Map<String, Float> projDist = (projCfg != null) ? projCfg.damageDistribution
                    : ConfigLoader.getProjectileDistribution(projectileEntityId);

            // The red replacement warning needs all three conditions: the mapping replaces the
            // entity, it points to a different id, and dangerous replacement is allowed. It is
            // written even if no distribution follows.
            if (mapping != null && mapping.replaceEntity && !mapping.entityId.equals(itemId)
                    && ConfigLoader.isAllowDangerousReplace()) {
                if (addedSection) tooltip.add(Component.m_237119_());
                tooltip.add(Component.m_237110_("tooltip.damageoverhaul.projectile_replace", mapping.entityId.toString())
                        .m_130940_(ChatFormatting.RED));
                addedSection = true;
            }

            if (projDist != null && !projDist.isEmpty()) {
                Map<String, Float> finalProjDist = new LinkedHashMap<>(projDist);
                Map<String, Float> projBonus = new LinkedHashMap<>();
                Map<Enchantment, Integer> projEnchants = EnchantmentHelper.m_44831_(stack);
                // Unlike the melee section, projectile bonuses are fixed per level from config and
                // are not scaled by a per-level ratio.
                Map<String, Float> bonusCfg = ConfigLoader.getProjectileStrikeBonusLevels();

                for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeTwineEnchantment>> encEntry
                        : ModEnchantments.TWINE_ENCHANTMENTS.entrySet()) {
                    ModEnchantments.DamageTypeTwineEnchantment ench = encEntry.getValue().orElse(null);
                    if (ench == null) continue;
                    int level = projEnchants.getOrDefault(ench, 0);
                    if (level <= 0) continue;
                    // Levels are looked up by their decimal string. For example, level 2 reads the
                    // "2" entry. Levels with no entry, or with a non-positive value, give no
                    // bonus.
                    String lvStr = Integer.toString(level);
                    Float bonus = bonusCfg.get(lvStr);
                    if (bonus == null || bonus <= 0) continue;
                    finalProjDist.merge(encEntry.getKey(), bonus, Float::sum);
                    projBonus.put(encEntry.getKey(), bonus);
                }
                boolean hasProjStrike = !projBonus.isEmpty();

                // The section is skipped when every merged share is null or non-positive.
                boolean hasNonZero = false;
                for (Float v : finalProjDist.values()) {
                    if (v != null && v > 0) { hasNonZero = true; break; }
                }
                if (hasNonZero) {
                    if (addedSection) tooltip.add(Component.m_237119_());
                    MutableComponent projTitle = Component.m_237115_("tooltip.damageoverhaul.projectile_title").m_130940_(ChatFormatting.LIGHT_PURPLE);
                    if (hasProjStrike) {
                        projTitle = projTitle.m_7220_(Component.m_237115_("tooltip.damageoverhaul.enchanted_suffix").m_130940_(ChatFormatting.GREEN));
                    }
                    tooltip.add(projTitle);
                    List<Map.Entry<String, Float>> sorted = new ArrayList<>(finalProjDist.entrySet());
                    sorted.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
                    for (Map.Entry<String, Float> entry : sorted) {
                        float ratio = entry.getValue();
                        if (ratio <= 0) continue;
                        String typeName = entry.getKey();
                        int percent = Math.round(ratio * 100);
                        Float bonus = projBonus.get(typeName);
                        MutableComponent line = Component.m_237113_("  ")
                                .m_7220_(Component.m_237115_("damageoverhaul.type." + typeName).m_130940_(ChatFormatting.YELLOW))
                                .m_7220_(Component.m_237113_(" "))
                                .m_7220_(Component.m_237113_(percent + "%").m_130940_(ChatFormatting.AQUA));
                        if (bonus != null && bonus > 0) {
                            // Projectile bonuses are always shown as percentages, since no base
                            // damage is computed for this section.
                            line = line.m_7220_(Component.m_237113_(" (+" + Math.round(bonus * 100) + "%)").m_130940_(ChatFormatting.GREEN));
                        }
                        tooltip.add(line);
                    }
                    addedSection = true;
                }
            }
        }

        // ========== 3. 护甲 / 饰品抗性总览 ==========
        if (ConfigLoader.showArmorResistance()) {
            // Decides both the per-level defense value the enchantment reports and which title and
            // colour the section uses.
            boolean isArmorItem = stack.m_41720_() instanceof ArmorItem;
            Map<String, Float> finalResist = new LinkedHashMap<>();

            // Items without configured resistances start from an empty map, so enchantments alone
            // can still produce this section.
            ConfigLoader.ArmorResistance armor = ConfigLoader.getArmorResistance(itemId);
            if (armor != null && armor.resistances != null) {
                finalResist.putAll(armor.resistances);
            }

            Map<String, Float> twineBonus = new LinkedHashMap<>();
            Map<Enchantment, Integer> itemEnchants = EnchantmentHelper.m_44831_(stack);
            for (Map.Entry<String, RegistryObject<ModEnchantments.DamageTypeTwineEnchantment>> encEntry
                    : ModEnchantments.TWINE_ENCHANTMENTS.entrySet()) {
                ModEnchantments.DamageTypeTwineEnchantment ench = encEntry.getValue().orElse(null);
                if (ench == null) continue;
                int level = itemEnchants.getOrDefault(ench, 0);
                if (level <= 0) continue;
                // Negative results are kept and only exact zero is skipped, so enchantments can
                // lower a resistance.
                float bonus = ench.getDefensePercentPerLevel(isArmorItem) * level;
                if (bonus == 0) continue;
                twineBonus.put(encEntry.getKey(), bonus);
            }
            // 合并附魔抗性：原值不大于 0 时直接取附魔值，否则按抗性合成公式叠加
            for (Map.Entry<String, Float> e : twineBonus.entrySet()) {
                // Types not configured take the enchantment value as it is. An existing value of
                // zero or below is replaced by the enchantment value rather than added to. A
                // positive value is combined through combineResistancePercent.
                finalResist.merge(e.getKey(), e.getValue(),
                        (a, b) -> a <= 0f ? b : ConfigLoader.combineResistancePercent(a, b));
            }

            // Unlike the damage sections, negative values count as content here, since they are
            // shown as weaknesses.
            boolean hasNonZero = false;
            for (Float v : finalResist.values()) {
                if (v != null && v != 0) { hasNonZero = true; break; }
            }
            if (hasNonZero) {
                if (addedSection) tooltip.add(Component.m_237119_());
                MutableComponent resistTitle = Component.m_237115_(
                        isArmorItem ? "tooltip.damageoverhaul.armor_title" : "tooltip.damageoverhaul.twine_defense_title")
                        .m_130940_(isArmorItem ? ChatFormatting.AQUA : ChatFormatting.GOLD);
                if (!twineBonus.isEmpty()) {
                    resistTitle = resistTitle.m_7220_(Component.m_237115_("tooltip.damageoverhaul.enchanted_suffix").m_130940_(ChatFormatting.GREEN));
                }
                tooltip.add(resistTitle);
                List<Map.Entry<String, Float>> sorted = new ArrayList<>(finalResist.entrySet());
                // Highest resistance first, so negative values end up at the bottom.
                sorted.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
                for (Map.Entry<String, Float> entry : sorted) {
                    float resist = entry.getValue();
                    // Only exact zeros are hidden. Every negative value gets a line.
                    if (resist == 0) continue;
                    String typeName = entry.getKey();
                    // Values are already in percent units and are not multiplied by 100. For
                    // example, 12.5 prints red as "+12.5%", and -10 prints green as "-10.0%", with
                    // the sign coming from the formatter.
                    ChatFormatting color = resist > 0 ? ChatFormatting.RED : ChatFormatting.GREEN;
                    String sign = resist > 0 ? "+" : "";
                    Float bonus = twineBonus.get(typeName);
                    MutableComponent line = Component.m_237113_("  ")
                            .m_7220_(Component.m_237115_("damageoverhaul.type." + typeName).m_130940_(ChatFormatting.YELLOW))
                            .m_7220_(Component.m_237113_(" ").m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237113_(sign + String.format("%.1f%%", resist)).m_130940_(color));
                    // The bracket shows the enchantment's raw contribution, not the combined
                    // result shown before it.
                    if (bonus != null && bonus != 0) {
                        String bSign = bonus > 0 ? "+" : "";
                        line = line.m_7220_(Component.m_237113_(" (" + bSign + String.format("%.1f%%", bonus) + ")")
                                .m_130940_(ChatFormatting.GREEN));
                    }
                    tooltip.add(line);
                }
                addedSection = true;
            }
        }

        // ========== 4. 法力修复附魔 ==========
        if (ConfigLoader.showManaRepair()) {
            ConfigLoader.ManaRepairEntry manaEntry = ConfigLoader.getManaRepairEntry(itemId);
            // The section appears for any configured entry, including disabled ones, which show a
            // grey disabled status.
            if (manaEntry != null) {
                if (addedSection) tooltip.add(Component.m_237119_());
                String statusKey = manaEntry.enabled
                        ? "tooltip.damageoverhaul.mana_repair.enabled"
                        : "tooltip.damageoverhaul.mana_repair.disabled";
                ChatFormatting statusColor = manaEntry.enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY;
                tooltip.add(Component.m_237115_("tooltip.damageoverhaul.mana_repair.title").m_130940_(ChatFormatting.LIGHT_PURPLE)
                        .m_7220_(Component.m_237113_(" ").m_7220_(Component.m_237115_(statusKey).m_130940_(statusColor))));
                // The per-durability mana cost line is added only when repair is enabled.
                if (manaEntry.enabled) {
                    tooltip.add(Component.m_237113_("  ").m_7220_(Component.m_237110_("tooltip.damageoverhaul.mana_repair.cost",
                            manaEntry.manaPerDurability).m_130940_(ChatFormatting.GRAY)));
                }
                addedSection = true;
            }
        }

        // ========== 5. 外部模组饰品处理器加成 ==========
        if (ConfigLoader.showExternalCharmBonus()) {
            // This lookup and the ones after it are keyed by the id's string form rather than by
            // the ResourceLocation.
            ConfigLoader.ExternalCharmConfig ext = ConfigLoader.getExternalCharmConfig(itemId.toString());
            // The section is written when either map has entries. If every entry is non-positive,
            // only the title and the stack-rule footer appear.
            if (ext != null && (!ext.attackBonuses.isEmpty() || !ext.defenseResistances.isEmpty())) {
                if (addedSection) tooltip.add(Component.m_237119_());
                tooltip.add(Component.m_237115_("tooltip.damageoverhaul.external_charm.title")
                        .m_130940_(ChatFormatting.GOLD));

                List<Map.Entry<String, Float>> atkSorted = new ArrayList<>(ext.attackBonuses.entrySet());
                atkSorted.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
                // The first written attack line uses the full label and the later ones use the
                // continuation key. The flag changes only after a line is actually added, so
                // skipped entries don't use up the first label.
                boolean atkFirst = true;
                for (Map.Entry<String, Float> entry : atkSorted) {
                    // Shares are fractions, shown as rounded percentages with a plus sign, like
                    // the ammo section.
                    if (entry.getValue() <= 0) continue;
                    MutableComponent line = Component.m_237113_("  ")
                            .m_7220_(Component.m_237115_(atkFirst
                                            ? "tooltip.damageoverhaul.external_charm.attack"
                                            : "tooltip.damageoverhaul.external_charm.attack_cont")
                                    .m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237113_(": "))
                            .m_7220_(Component.m_237115_("damageoverhaul.type." + entry.getKey()).m_130940_(ChatFormatting.YELLOW))
                            .m_7220_(Component.m_237113_(" +" + Math.round(entry.getValue() * 100) + "%").m_130940_(ChatFormatting.RED));
                    tooltip.add(line);
                    atkFirst = false;
                }

                List<Map.Entry<String, Float>> defSorted = new ArrayList<>(ext.defenseResistances.entrySet());
                defSorted.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
                boolean defFirst = true;
                for (Map.Entry<String, Float> entry : defSorted) {
                    if (entry.getValue() <= 0) continue;
                    MutableComponent line = Component.m_237113_("  ")
                            .m_7220_(Component.m_237115_(defFirst
                                            ? "tooltip.damageoverhaul.external_charm.defense"
                                            : "tooltip.damageoverhaul.external_charm.defense_cont")
                                    .m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237113_(": "))
                            .m_7220_(Component.m_237115_("damageoverhaul.type." + entry.getKey()).m_130940_(ChatFormatting.YELLOW))
                            .m_7220_(Component.m_237113_(" +" + Math.round(entry.getValue() * 100) + "%").m_130940_(ChatFormatting.GREEN));
                    tooltip.add(line);
                    defFirst = false;
                }

                // The stacking-rule note is written once at the end of the section, whatever
                // entries were listed.
                tooltip.add(Component.m_237115_("tooltip.damageoverhaul.charm.stack_rule")
                        .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                addedSection = true;
            }
        }

        // 六维能力等级（需 MoreAttributes 当前活跃）
        if (ConfigLoader.showEquipmentScaling() && MoreAttributesBridge.isScalingActive()) {
            // Weapon and armor grades are gated separately, so an item can show either one, both
            // or neither.
            if (ConfigLoader.isWeaponScalingEnabled()) {
                ConfigLoader.ScalingRow weaponRow = ConfigLoader.getWeaponScalingRow(itemId.toString());
                if (weaponRow != null) {
                    // The helper gets the current flag so it knows whether to write a separator.
                    // The OR keeps the flag true once set, even when the helper adds nothing.
                    addedSection |= appendAbilityGradeSection(tooltip, addedSection, weaponRow, true);
                }
            }
            if (ConfigLoader.isArmorScalingEnabled()) {
                ConfigLoader.ScalingRow armorRow = ConfigLoader.getArmorScalingRow(itemId.toString());
                if (armorRow != null) {
                    // When the weapon grades have just been written, addedSection is true, so a
                    // separator goes between the two grade blocks.
                    addedSection |= appendAbilityGradeSection(tooltip, addedSection, armorRow, false);
                }
            }
        }

        // ========== 破防 / 撞击效果 ==========
        if (ConfigLoader.showWeaponGuardBreak()) {
            ConfigLoader.WeaponGuardBreak wgb = ConfigLoader.getWeaponGuardBreak(itemId.toString());
            // Either a positive guard break or a non-null effect name is enough for the title. An
            // empty effect name with zero guard break gives a title with no lines below it.
            if (wgb != null && (wgb.guardBreak > 0 || wgb.impactEffect != null)) {
                if (addedSection) tooltip.add(Component.m_237119_());
                tooltip.add(Component.m_237115_("tooltip.damageoverhaul.guard_break.title").m_130940_(ChatFormatting.GOLD));
                if (wgb.guardBreak > 0) {
                    tooltip.add(Component.m_237113_("  ")
                            .m_7220_(Component.m_237115_("tooltip.damageoverhaul.guard_break.value").m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237113_(": " + String.format("%.1f", wgb.guardBreak)).m_130940_(ChatFormatting.RED)));
                }
                // The effect line needs a non-empty name, which is stricter than the title check
                // above.
                if (wgb.impactEffect != null && !wgb.impactEffect.isEmpty()) {
                    // Effect details are looked up by name. An unknown name still shows the raw
                    // name, just without details.
                    ConfigLoader.ImpactEffect eff = ConfigLoader.getImpactEffect(wgb.impactEffect);
                    MutableComponent effLine = Component.m_237113_("  ")
                            .m_7220_(Component.m_237115_("tooltip.damageoverhaul.guard_break.effect").m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY));
                    if (eff != null) {
                        // Each axis uses one decimal place. For example, 1.0, 0.0 and 2.0 give
                        // "U:1.0 L:0.0 F:2.0".
                        String dirStr = String.format("U:%.1f L:%.1f F:%.1f", eff.upDown, eff.leftRight, eff.forwardBackward);
                        effLine.m_7220_(Component.m_237113_(wgb.impactEffect).m_130940_(ChatFormatting.YELLOW))
                               .m_7220_(Component.m_237113_(" (").m_130940_(ChatFormatting.GRAY))
                               .m_7220_(Component.m_237113_(dirStr).m_130940_(ChatFormatting.AQUA))
                               .m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.GRAY))
                               .m_7220_(Component.m_237110_("tooltip.damageoverhaul.guard_break.distance", String.format("%.1f", eff.distance)).m_130940_(ChatFormatting.AQUA))
                               .m_7220_(Component.m_237113_(", ").m_130940_(ChatFormatting.GRAY))
                               .m_7220_(Component.m_237110_("tooltip.damageoverhaul.guard_break.stun", eff.durationTick).m_130940_(ChatFormatting.AQUA))
                               .m_7220_(Component.m_237113_(")").m_130940_(ChatFormatting.GRAY));
                    } else {
                        // Fallback when the effect name has no config: the name alone, in yellow.
                        effLine.m_7220_(Component.m_237113_(wgb.impactEffect).m_130940_(ChatFormatting.YELLOW));
                    }
                    tooltip.add(effLine);
                }
                addedSection = true;
            }
        }

        // ========== 韧性 ==========
        if (ConfigLoader.showArmorToughness()) {
            ConfigLoader.ArmorToughness at = ConfigLoader.getArmorToughness(itemId.toString());
            // Zero or negative toughness adds nothing.
            if (at != null && at.toughness > 0) {
                if (addedSection) tooltip.add(Component.m_237119_());
                tooltip.add(Component.m_237115_("tooltip.damageoverhaul.toughness.title").m_130940_(ChatFormatting.AQUA));
                tooltip.add(Component.m_237113_("  ")
                        .m_7220_(Component.m_237115_("tooltip.damageoverhaul.toughness.value").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(": " + String.format("%.1f", at.toughness)).m_130940_(ChatFormatting.GREEN)));
                addedSection = true;
            }
        }
    }

    /** 能力等级片段：数值名（灰）+ 等级（按等级着色、加粗），如「力量: A」。 */
    private static MutableComponent abilityGradeChip(String attr, String grade) {
        // The attribute name comes from a localization key built from the attribute id. The
        // grade's colour comes from gradeColor and is combined with bold.
        return Component.m_237115_("attribute.damageoverhaul." + attr).m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(": " + grade)
                        .m_130944_(gradeColor(grade), ChatFormatting.BOLD));
    }

    /**
     * 将六维能力等级横向排列，超出最大宽度自动换行。
     * 每个 chip 形如「力量: A」，chip 之间以「   」分隔。
     */
    private boolean appendAbilityGradeSection(List<Component> tooltip, boolean alreadyHasSection,
                                              ConfigLoader.ScalingRow row, boolean weapon) {
        // With no grades, the method returns false before writing a separator or title, so the
        // caller's flag stays as it was.
        LinkedHashMap<String, String> grades = ConfigLoader.getAbilityGrades(row, weapon);
        if (grades.isEmpty()) return false;

        if (alreadyHasSection) tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_(weapon
                ? "tooltip.damageoverhaul.scaling.weapon_title"
                : "tooltip.damageoverhaul.scaling.armor_title")
                .m_130940_(weapon ? ChatFormatting.GOLD : ChatFormatting.AQUA));

        // Each wrapped line is limited to 220 pixels of rendered width, including its indent.
        int maxWidth = 220;
        MutableComponent line = Component.m_237113_("  ");
        // The running width starts at the rendered width of the indent, not at zero.
        int used = Minecraft.m_91087_().f_91062_.m_92852_(line);
        boolean first = true;
        for (Map.Entry<String, String> e : grades.entrySet()) {
            MutableComponent chip = abilityGradeChip(e.getKey(), e.getValue());
            // Each chip is measured as rendered, since translated attribute names differ in length
            // between languages.
            int chipW = Minecraft.m_91087_().f_91062_.m_92852_(chip);
            // 分隔符「   」按 14px 计入宽度
            int gap = 14;
            // Wrapping is only considered when the line already holds a chip, so a single chip
            // wider than the limit still gets a line of its own. For example, with used at 142,
            // the 14-pixel gap and a 70-pixel chip reach 226, which is over 220, so the line is
            // flushed.
            if (!first && used + gap + chipW > maxWidth) {
                tooltip.add(line);
                line = Component.m_237113_("  ");
                used = Minecraft.m_91087_().f_91062_.m_92852_(line);
                // Resetting the flag stops a separator from opening the new line.
                first = true;
            }
            // The three-space separator is counted as the fixed 14-pixel gap, not measured.
            if (!first) {
                line.m_7220_(Component.m_237113_("   ").m_130940_(ChatFormatting.GRAY));
                used += gap;
            }
            line.m_7220_(chip);
            used += chipW;
            first = false;
        }
        // The last line is always flushed. Because grades was non-empty, it holds at least one
        // chip.
        tooltip.add(line);
        return true;
    }

    /**
     * Maps the letter grades S through D to fixed colours. Any other string, including lower case,
     * shows grey.
     */
    private static ChatFormatting gradeColor(String grade) {
        return switch (grade) {
            case "S" -> ChatFormatting.GOLD;
            case "A" -> ChatFormatting.DARK_RED;
            case "B" -> ChatFormatting.YELLOW;
            case "C" -> ChatFormatting.GREEN;
            case "D" -> ChatFormatting.AQUA;
            default -> ChatFormatting.GRAY;
        };
    }

    /**
     * Starts from a base of 1.0 and adds the value of each main-hand modifier for the one
     * attribute read here. For example, a single modifier of 6.0 gives 7.0.
     */
    private float getAttackDamage(ItemStack stack) {
        float damage = 1.0f;
        Multimap<Attribute, AttributeModifier> mods = stack.m_41638_(EquipmentSlot.MAINHAND);
        for (AttributeModifier mod : mods.get(Attributes.f_22281_)) {
            damage += (float) mod.m_22218_();
        }
        return damage;
    }

    /**
     * Used to choose between the attribute reading and the tooltip text parser for the base
     * damage.
     */
    private boolean hasMainhandAttackDamage(ItemStack stack) {
        Multimap<Attribute, AttributeModifier> mods = stack.m_41638_(EquipmentSlot.MAINHAND);
        return !mods.get(Attributes.f_22281_).isEmpty();
    }

    // 提前编译 Pattern
    private static final Pattern TOOLTIP_DAMAGE_PATTERN = Pattern.compile("(?:伤害|damage)\\s*[:：]?\\s*([0-9]+(?:\\.[0-9]+)?)", Pattern.CASE_INSENSITIVE);

    /**
     * 从 Tooltip 提取基础伤害：扫描所有行，返回第一个非近战伤害值；
     * 只有近战伤害行时以第一个近战值作为回退，均未找到时返回 -1。
     */
    private float parseDamageFromTooltip(List<Component> tooltip) {
        // Stays at -1 until a melee-only value is seen. The caller treats any non-positive result
        // as having no base damage.
        float fallback = -1.0f;
        for (Component line : tooltip) {
            String text = line.getString();
            if (text == null || text.isEmpty()) continue;
            String lower = text.toLowerCase();
            // A cheap substring check skips lines without the English or Chinese damage word
            // before the regex runs. The English check is on lower case, and the Chinese one on
            // the original text.
            if (!lower.contains("damage") && !text.contains("伤害")) continue;
            // The pattern matches the word, an optional ASCII or full-width colon and a number
            // with an optional decimal part, ignoring case. For example, "Damage: 12.5" captures
            // 12.5.
            Matcher m = TOOLTIP_DAMAGE_PATTERN.matcher(text);
            if (!m.find()) continue;
            try {
                float v = Float.parseFloat(m.group(1));
                // Zero or negative values are skipped.
                if (!(v > 0f)) continue;
                // A melee line is kept only as the first fallback and the scan continues, while
                // the first non-melee value returns at once. For example, "Melee Damage 6"
                // followed by "Damage 9" gives 9, and "Melee Damage 6" alone gives 6.
                boolean isMelee = lower.contains("melee") || text.contains("近战");
                if (isMelee) {
                    if (fallback < 0f) fallback = v;
                } else {
                    return v;
                }
            } catch (NumberFormatException ignored) {}
        }
        // Returns the first melee value, or -1 when no line matched.
        return fallback;
    }
}
