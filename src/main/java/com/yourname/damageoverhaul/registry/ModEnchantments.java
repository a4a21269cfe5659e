/*
 * Registers one twine enchantment per configured damage type, defines its levels, enchanting costs
 * and the items it fits, and offers helpers that read twine levels from stacks. The type list and
 * the maximum level are read from damage_types.json once and cached in static fields, so edits
 * need a restart. The lookup map TWINE_ENCHANTMENTS is filled only by registerAll, so the level
 * helpers find nothing before it runs. A Forge-bus handler merges enchanted books onto pure
 * projectile items at the anvil, and a mod-bus handler removes this mod's books above level 4 from
 * creative tabs.
 */
package com.yourname.damageoverhaul.registry;

import com.google.common.collect.Multimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yourname.damageoverhaul.config.ConfigLoader;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModEnchantments {
    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|AnvilEnchant");
    /**
     * The "damageoverhaul" namespace here is what isModEnchantment later tests for.
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "damageoverhaul");

    /** 按属性注册的"缠绕"附魔。 */
    public static final Map<String, RegistryObject<DamageTypeTwineEnchantment>> TWINE_ENCHANTMENTS = new LinkedHashMap<>();

    /** 直接从 damage_types.json 读取并缓存的属性列表。 */
    private static List<String> INITIAL_DAMAGE_TYPES;
    /** 缠绕附魔最大等级缓存，读取自 damage_types.json。 */
    private static Integer INITIAL_MAX_ENCHANT_LEVEL;

    public static List<String> getInitialDamageTypes() {
        // The cached list itself is returned, not a copy.
        if (INITIAL_DAMAGE_TYPES != null) return INITIAL_DAMAGE_TYPES;
        List<String> types = new ArrayList<>();
        try {
            Path configDir = FMLPaths.CONFIGDIR.get().resolve("damageoverhaul");
            Path typesFile = configDir.resolve("damage_types.json");
            if (Files.exists(typesFile)) {
                try (InputStreamReader reader = new InputStreamReader(
                        Files.newInputStream(typesFile), StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonArray arr = root.getAsJsonArray("damage_types");
                    // A missing "damage_types" array falls to the defaults; a non-string element
                    // throws into the outer catch, so ["fire", {}, "ice"] keeps only "fire".
                    if (arr != null) for (JsonElement e : arr) {
                        String t = e.getAsString();
                        // Each type becomes part of a registry path: a name that is not valid there,
                        // or a repeat, would stop registration, so it is skipped.
                        if (ResourceLocation.m_135820_("damageoverhaul:twine_" + t) != null && !types.contains(t)) types.add(t);
                        else LOGGER.warn("[Twine] 伤害类型 '{}' 不是合法的注册名或重复，跳过其附魔与状态效果注册", t);
                    }
                }
            }
        } catch (Exception ignored) {
            // 静默回退默认，不影响附魔注册
        }
        // The defaults are used only when nothing valid was read, and they skip the name check
        // above.
        if (types.isEmpty()) types.addAll(ConfigLoader.DEFAULT_DAMAGE_TYPES);
        INITIAL_DAMAGE_TYPES = types;
        return types;
    }

    /** 缠绕附魔最大等级：取自 damage_types.json 的 max_enchant_level，缺省 255。 */
    public static int getMaxEnchantLevel() {
        if (INITIAL_MAX_ENCHANT_LEVEL != null) return INITIAL_MAX_ENCHANT_LEVEL;
        int result = 255;
        try {
            Path configDir = FMLPaths.CONFIGDIR.get().resolve("damageoverhaul");
            Path typesFile = configDir.resolve("damage_types.json");
            if (Files.exists(typesFile)) {
                try (InputStreamReader reader = new InputStreamReader(
                        Files.newInputStream(typesFile), StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    if (root.has("max_enchant_level")) {
                        // Values below 1 are raised to 1, so 0 or -3 become 1; a non-numeric value
                        // throws and leaves 255.
                        result = Math.max(1, root.get("max_enchant_level").getAsInt());
                    }
                }
            }
        } catch (Exception ignored) { }
        INITIAL_MAX_ENCHANT_LEVEL = result;
        return result;
    }

    /**
     * Built from isTwineApplicable, so the category and canApplyAtEnchantingTable use the same
     * test.
     */
    private static final EnchantmentCategory TWINE_CATEGORY = EnchantmentCategory.create(
            "damageoverhaul_twine", ModEnchantments::isTwineApplicable);

    /**
     * Every armour slot plus both hands.
     */
    private static final EquipmentSlot[] TWINE_SLOTS = new EquipmentSlot[]{
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND };

    /** 缠绕附魔适用：盔甲、武器、纯投射物武器。 */
    private static boolean isTwineApplicable(Item item) {
        // The projectile test gets a fresh default stack of the item, so per-stack data plays no
        // part.
        return EnchantmentCategory.ARMOR.m_7454_(item)
                || EnchantmentCategory.WEAPON.m_7454_(item)
                || isPureProjectileItem(new ItemStack(item));
    }

    /** 为每个伤害属性注册一个缠绕附魔。 */
    public static void registerAll() {
        List<String> types = getInitialDamageTypes();
        for (String type : types) {
            String twineKey = "twine_" + type;
            // The registry name is twine_<type>, and the supplier captures the type for the
            // enchantment's damageType field.
            TWINE_ENCHANTMENTS.put(type, ENCHANTMENTS.register(twineKey,
                    () -> new DamageTypeTwineEnchantment(type)));
        }
    }

    public static void registerBus(IEventBus bus) {
        ENCHANTMENTS.register(bus);
    }

    // =========================================================
    //  缠绕附魔类
    // =========================================================

    public static class DamageTypeTwineEnchantment extends Enchantment {
        public final String damageType;

        public DamageTypeTwineEnchantment(String damageType) {
            super(Rarity.RARE, ModEnchantments.TWINE_CATEGORY, ModEnchantments.TWINE_SLOTS);
            this.damageType = damageType;
        }

        @Override public int m_6586_() { return ModEnchantments.getMaxEnchantLevel(); }

        /**
         * Minimum enchanting cost grows 8 per level: level 1 gives 1, level 3 gives 17; the
         * maximum below adds 20, giving 37 at level 3.
         */
        @Override public int m_6183_(int level) { return 1 + (level - 1) * 8; }
        @Override public int m_6175_(int level) { return m_6183_(level) + 20; }

        public float getResistancePerLevel() { return 5.0f; }
        public float getRatioPerLevel()      { return 0.1f; }

        public float getDefensePercentPerLevel(boolean armorItem) {
            if (armorItem) return getResistancePerLevel();
            // Weapons scale by the configured ratio: 0.1 × 100 × 0.5 gives 5.0, matching armour
            // only when the ratio is 1.
            return getRatioPerLevel() * 100.0f * ConfigLoader.getWeaponTwineDefenseRatio();
        }

        @Override
        public boolean canApplyAtEnchantingTable(ItemStack stack) {
            return ModEnchantments.isTwineApplicable(stack.m_41720_());
        }

    }

    // =========================================================
    //  工具方法
    // =========================================================

    /** 纯投射物判定：非传统武器、主手攻击伤害属性 ≤ 0，且物品 ID 同时是已注册的实体类型。 */
    public static boolean isPureProjectileItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(item);
        // An item with no registry id never qualifies.
        if (itemId == null) return false;
        boolean isTraditionalWeapon =
                item instanceof SwordItem || item instanceof AxeItem
                || item instanceof BowItem || item instanceof CrossbowItem
                || item instanceof TridentItem || item instanceof PickaxeItem
                || item instanceof ShovelItem || item instanceof HoeItem;
        if (isTraditionalWeapon) return false;
        Multimap<Attribute, AttributeModifier> mods = stack.m_41638_(EquipmentSlot.MAINHAND);
        float dmg = 0.0f;
        // Main-hand modifiers for Attributes.f_22281_ are summed, so amounts 3.0 and -4.0 total
        // -1.0 and still pass.
        for (AttributeModifier mod : mods.get(Attributes.f_22281_))
            dmg += (float) mod.m_22218_();
        if (dmg > 0.0f) return false;
        // Last, the item's id must also be a key of BuiltInRegistries.f_256780_.
        return BuiltInRegistries.f_256780_.m_7804_(itemId);
    }

    /** 物品上所有缠绕附魔的等级和。 */
    public static int countTwineEnchantments(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        int c = 0;
        Map<Enchantment, Integer> em = EnchantmentHelper.m_44831_(stack);
        // Sums over every registered twine type: fire 3 plus ice 2 gives 5.
        for (Map.Entry<String, RegistryObject<DamageTypeTwineEnchantment>> entry : TWINE_ENCHANTMENTS.entrySet()) {
            Enchantment enc = entry.getValue().get();
            c += em.getOrDefault(enc, 0);
        }
        return c;
    }

    /** 返回指定属性缠绕附魔在物品上的等级。 */
    public static int getTwineLevel(ItemStack stack, String damageType) {
        if (stack == null || stack.m_41619_()) return 0;
        RegistryObject<DamageTypeTwineEnchantment> ro = TWINE_ENCHANTMENTS.get(damageType);
        // An unregistered damage type reads as level 0.
        if (ro == null) return 0;
        return EnchantmentHelper.m_44831_(stack).getOrDefault(ro.get(), 0);
    }

    // =========================================================
    //  Forge Event Bus（迭代合并等级）
    // =========================================================

    @Mod.EventBusSubscriber(modid = "damageoverhaul", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeBusHandlers {
        @SubscribeEvent
        public static void onAnvilUpdate(AnvilUpdateEvent event) {
            ItemStack left  = event.getLeft();
            ItemStack right = event.getRight();
            // Every early return leaves the event untouched, so vanilla anvil logic decides.
            if (left == null || left.m_41619_() || right == null || right.m_41619_()) return;
            if (!isPureProjectileItem(left)) return;
            if (!(right.m_41720_() instanceof EnchantedBookItem)) return;

            Map<Enchantment, Integer> bookEnchants = EnchantmentHelper.m_44831_(right);
            if (bookEnchants == null || bookEnchants.isEmpty()) return;

            Map<Enchantment, Integer> applicable = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> e : bookEnchants.entrySet()) {
                Enchantment enc = e.getKey(); int level = e.getValue();
                // Twine enchantments are taken as they are; other book enchantments must pass
                // canApplyAtEnchantingTable for the left item.
                if (enc instanceof DamageTypeTwineEnchantment) { applicable.put(enc, level); continue; }
                if (enc.canApplyAtEnchantingTable(left)) applicable.put(enc, level);
            }
            if (applicable.isEmpty()) return;

            // Works on a copy so the left input stack is not modified.
            ItemStack output = left.m_41777_();
            Map<Enchantment, Integer> currentEnchants = new LinkedHashMap<>(
                    EnchantmentHelper.m_44831_(output));
            int cost = 0;

            for (Map.Entry<Enchantment, Integer> newEntry : applicable.entrySet()) {
                Enchantment enc = newEntry.getKey();
                int newLvl = newEntry.getValue();
                int curLvl = currentEnchants.getOrDefault(enc, 0);
                // 相同等级 → +1，但不超过上限；否则取较高等级
                int merged = (newLvl == curLvl) ? Math.min(newLvl + 1, enc.m_6586_()) : Math.max(newLvl, curLvl);
                currentEnchants.put(enc, merged);
                int rarityMultiplier = switch (enc.m_44699_()) {
                    case COMMON     -> 1;
                    case UNCOMMON   -> 2;
                    case RARE       -> 4;
                    case VERY_RARE  -> 8;
                };
                // Each merged level is charged by rarity, so twine (RARE) at level 4 adds 16
                // levels of experience.
                cost += Math.abs(merged) * rarityMultiplier;
            }

            String newName = event.getName();
            // Renaming costs 1 more only when the new name is non-blank and differs from the
            // current display name.
            if (newName != null && !newName.isBlank() && !newName.equals(output.m_41786_().getString())) {
                output.m_41714_(Component.m_237113_(newName));
                cost += 1;
            }

            // The cost is never below 1, even for an empty merge.
            cost = Math.max(1, cost);
            // Writes the whole merged map, old and new enchantments alike, onto the output copy.
            EnchantmentHelper.m_44865_(currentEnchants, output);

            int twineCount = countTwineEnchantments(output);
            LOGGER.info("[Anvil] 合并缠绕附魔: 左={}, 附魔书缠绕等级和={}, 输出缠绕等级和={}, 经验消耗={}lv",
                    left.m_41720_(), countTwineEnchantments(right), twineCount, cost);

            event.setOutput(output);
            event.setCost(cost);
            // Takes one book from the right slot.
            event.setMaterialCost(1);
        }
    }

    // =========================================================
    //  Mod Event Bus（创造栏隐藏本模组高等级附魔书）
    // =========================================================

    @Mod.EventBusSubscriber(modid = "damageoverhaul", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModBusHandlers {
        @SubscribeEvent
        public static void onCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
            MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries = event.getEntries();
            // Removal goes through the iterator so the entry map can shrink during the loop.
            Iterator<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>> it = entries.iterator();
            while (it.hasNext()) {
                ItemStack stack = it.next().getKey();
                if (!(stack.m_41720_() instanceof EnchantedBookItem)) continue;
                Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
                boolean hide = false;
                for (Map.Entry<Enchantment, Integer> e : enchants.entrySet()) {
                    // A single enchantment of this mod above level 4 hides the whole book: twine V
                    // is removed, twine IV stays.
                    if (e.getValue() != null && e.getValue() > 4 && isModEnchantment(e.getKey())) {
                        hide = true; break;
                    }
                }
                if (hide) it.remove();
            }
        }

        private static boolean isModEnchantment(Enchantment enc) {
            // Only the namespace of the enchantment's registry id is compared.
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(enc);
            return id != null && "damageoverhaul".equals(id.m_135827_());
        }
    }
}
