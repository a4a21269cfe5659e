/*
 * Defines one Forge SimpleChannel and the seven packet types that carry this mod's state over it.
 * Most packets go from server to client: full config, internal attribute levels, a stun end tick,
 * race definitions and stamina. Race choice and block state go from client to server. Each packet
 * class has static encode, decode and handle methods wired in by register(). Every decode must
 * read fields in exactly the order its encode wrote them. Each handle passes its work to the
 * game's main thread with enqueueWork before touching game or client state.
 */
package com.yourname.damageoverhaul.registry;

import com.yourname.damageoverhaul.DamageOverhaulMod;
import com.yourname.damageoverhaul.capability.InternalAttributes;
import com.yourname.damageoverhaul.capability.InternalAttributesCapability;
import com.yourname.damageoverhaul.capability.PlayerRace;
import com.yourname.damageoverhaul.capability.PlayerRaceCapability;
import com.yourname.damageoverhaul.client.InternalAttributesClient;
import com.yourname.damageoverhaul.client.RaceClientState;
import com.yourname.damageoverhaul.client.StaminaClientState;
import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.config.RaceConfigLoader;
import com.yourname.damageoverhaul.event.RaceEvents;
import com.yourname.damageoverhaul.event.WeaponBlockHandler;
import com.yourname.damageoverhaul.integration.MoreAttributesBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Mod 内置网络通道。
 * 协议版本在此集中维护，改动时只需改这一处。
 */
public class ModMessages {

    // ══════════════════════════════════════════════════════════
    //  协议版本（改此值连接不兼容）
    // ══════════════════════════════════════════════════════════
    private static final String PROTOCOL_VERSION = "2";

    /**
     * The channel id and the version supplier go out during the login handshake. Each side accepts
     * the other only if the reported version string equals PROTOCOL_VERSION, so a client or server
     * with a different version, or without this channel, is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("damageoverhaul", "main"),
        () -> PROTOCOL_VERSION,
        // 严格版本校验：双方必须版本一致，否则连接被拒绝
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Discriminator counter shared by every registerMessage call. Ids come purely from call order,
     * so the first packet gets 0 and the seventh gets 6.
     */
    private static int packetId = 0;

    /**
     * Must run on both client and server with the same calls in the same order, since each side
     * works out the packet ids on its own. Moving or adding a line shifts the ids of every packet
     * after it.
     */
    public static void register() {
        // The Optional direction restricts the packet to that direction; a packet arriving the
        // other way is not handled.
        CHANNEL.registerMessage(packetId++, ConfigSyncPacket.class, ConfigSyncPacket::encode, ConfigSyncPacket::decode, ConfigSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(packetId++, InternalAttributeSyncPacket.class, InternalAttributeSyncPacket::encode, InternalAttributeSyncPacket::decode, InternalAttributeSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(packetId++, StunSyncPacket.class, StunSyncPacket::encode, StunSyncPacket::decode, StunSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // ── 种族系统 ─────────────────────────────
        CHANNEL.registerMessage(packetId++, RaceSyncPacket.class, RaceSyncPacket::encode, RaceSyncPacket::decode, RaceSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // One of the two client-to-server packets. Its handler reads the sender from the context
        // rather than trusting any id in the payload.
        CHANNEL.registerMessage(packetId++, RaceSelectPacket.class, RaceSelectPacket::encode, RaceSelectPacket::decode, RaceSelectPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // ── 格挡系统 ─────────────────────────────
        CHANNEL.registerMessage(packetId++, BlockStatePacket.class, BlockStatePacket::encode, BlockStatePacket::decode, BlockStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // ── 体力系统 ─────────────────────────────
        CHANNEL.registerMessage(packetId++, StaminaSyncPacket.class, StaminaSyncPacket::encode, StaminaSyncPacket::decode, StaminaSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** 向玩家客户端发送内部属性级别数据 */
    public static void sendInternalAttributesToPlayer(ServerPlayer player) {
        // Wire mode for the client: 0 means the feature is off, 1 means this mod tracks levels
        // itself, 2 means an external mod owns the levels. Only mode 1 fills levels and xp.
        int state;
        Map<String, Integer> levels = Collections.emptyMap();
        Map<String, Double>  xp     = Collections.emptyMap();

        // The external bridge is checked first, so it wins even when the internal feature is
        // disabled in config. With the bridge present and the feature off, state is still 2.
        if (MoreAttributesBridge.isPresent()) {
            state = 2; // 外部接管，客户端直读外部等级
        } else if (!ConfigLoader.isInternalAttributesEnabled()) {
            state = 0; // 内部属性功能禁用
        } else {
            state = 1; // 内置模块启用，同步属性变数
            // resolve() turns the LazyOptional into a plain Optional. A player without the
            // capability keeps the empty maps, so the client gets state 1 with no levels.
            InternalAttributes cap = player.getCapability(InternalAttributesCapability.INTERNAL).resolve().orElse(null);
            if (cap != null) {
                levels = cap.getLevels();
                xp     = cap.getXpMap();
            }
        }

        // 将等级上下限数据装入包：attrName -> [base, max]
        Map<String, int[]> meta = new LinkedHashMap<>();
        // Bounds go out in every state, including 0 and 2. For example, an attribute with base
        // level 1 and max level 50 is sent as [1, 50]. LinkedHashMap keeps the config's name order
        // on the wire.
        for (String name : ConfigLoader.getInternalAttributeNames()) {
            meta.put(name, new int[]{
                ConfigLoader.getInternalBaseLevel(name),
                ConfigLoader.getInternalMaxLevel(name)
            });
        }
        // Sends straight to this player's network connection, so only this player gets their own
        // levels and xp.
        CHANNEL.sendTo(
            new InternalAttributeSyncPacket(state,
                ConfigLoader.getInternalLevelBaseXp(), ConfigLoader.getInternalLevelExponent(),
                meta, levels, xp),
            player.connection.connection,
            NetworkDirection.PLAY_TO_CLIENT);
    }

    /** 向玩家客户端发送完整配置 */
    public static void sendConfigToPlayer(ServerPlayer player) {
        // The constructor arguments are positional and many share the same types, so a swapped
        // pair of maps or booleans would still compile. Keep this order matching the constructor's
        // parameter list exactly.
        CHANNEL.sendTo(
            new ConfigSyncPacket(
                ConfigLoader.getDamageTypes(),
                ConfigLoader.getWeaponCacheSnapshot(),
                ConfigLoader.getArmorCacheSnapshot(),
                ConfigLoader.getProjectileCacheSnapshot(),
                ConfigLoader.getManaRepairCacheSnapshot(),
                ConfigLoader.getRangedDamageSource(),
                ConfigLoader.getDisplayConfigSnapshot(),
                ConfigLoader.getProjItemMapSnapshot(),
                ConfigLoader.isAllowDangerousReplace(),
                ConfigLoader.isExternalCharmsEnabled(),
                ConfigLoader.getExternalCharmCacheSnapshot(),
                ConfigLoader.isMobEffectsEnabled(),
                ConfigLoader.getMobEffectCacheSnapshot(),
                // 属性 JSON 补正
                ConfigLoader.isWeaponScalingEnabled(),
                ConfigLoader.getWeaponScalingSnapshot(),
                ConfigLoader.isArmorScalingEnabled(),
                ConfigLoader.getArmorScalingSnapshot(),
                ConfigLoader.getScalingAttributes(),
                // 削韧 / 护甲韧性 / 冲击效果
                ConfigLoader.getWeaponGuardBreakSnapshot(),
                ConfigLoader.getArmorToughnessSnapshot(),
                ConfigLoader.getImpactEffectsSnapshot(),
                // 弹药守恒
                 ConfigLoader.isAmmoEnabled(),
                 ConfigLoader.isAutoLearnAmmo(),
                 ConfigLoader.getAmmoCacheSnapshot(),
                 ConfigLoader.getAmmoFallbackSnapshot()
            ),
            player.connection.connection,
            NetworkDirection.PLAY_TO_CLIENT
        );
    }

    // ══════════════════════════════════════════════════════════
    //  ConfigSyncPacket  —  服务端 → 客户端
    //
    //  编码/解码顺序（务必保持一致）：
    //    1. damageTypes         List<String>
    //    2. weapons             Map<RL, WeaponDistribution>
    //    3. armors              Map<RL, ArmorResistance>
    //    4. projectiles         Map<RL, ProjectileConfig>
    //    5. manaRepairs         Map<RL, ManaRepairEntry>
    //    6. rangedDamageSource  String
    //    7. config              Map<String, Boolean>
    // ══════════════════════════════════════════════════════════
    public static class ConfigSyncPacket {

        /**
         * Fields are package-private and final. decode builds a new instance, and handle reads the
         * fields directly to pass them on to ConfigLoader.applySyncedConfig.
         */
        final List<String>                                         damageTypes;
        final Map<ResourceLocation, ConfigLoader.WeaponDistribution>   weapons;
        final Map<ResourceLocation, ConfigLoader.ArmorResistance>      armors;
        final Map<ResourceLocation, ConfigLoader.ProjectileConfig>     projectiles;
        final Map<ResourceLocation, ConfigLoader.ManaRepairEntry>      manaRepairs;
        final String                rangedDamageSource;
        final Map<String, Boolean>  displayConfig;

        // ── 射弹映射 ──
        final Map<ResourceLocation, ConfigLoader.ProjectileItemMapping>
                                    projItemMap;
        /**
         * Written as a single boolean right after the projectile item mappings.
         */
        final boolean               allowDangerousReplace;

        // ── 第三方饰品 ──
        final boolean                               externalCharmsEnabled;
        /**
         * Keyed by charm id. decode copies each key into the ExternalCharmConfig it builds as
         * well.
         */
        final Map<String, ConfigLoader.ExternalCharmConfig> externalCharms;

        // ── 药水效果 ──
        final boolean                               mobEffectsEnabled;
        /**
         * Each value carries four per-level floats, written in a fixed order: resist up, resist
         * down, damage up, damage down.
         */
        final Map<String, ConfigLoader.MobEffectValues> mobEffects;

        // ── 属性 JSON 补正 ──
        final boolean                                weaponScalingEnabled;
        /**
         * Keyed by item id. Each ScalingRow holds a nested type-to-float-map table.
         */
        final Map<String, ConfigLoader.ScalingRow>   weaponScaling;
        final boolean                                armorScalingEnabled;
        final Map<String, ConfigLoader.ScalingRow>   armorScaling;
        /**
         * May be null on the sending side; encode writes a count of 0 for null, so the client
         * always gets a list, possibly empty.
         */
        final List<String>                           scalingAttributes;

        // ── 削韧 / 护甲韧性 / 冲击效果 ──
        final Map<String, ConfigLoader.WeaponGuardBreak> weaponGuardBreak;
        /**
         * Like weaponGuardBreak, these two maps go out by their values. The client rebuilds the
         * keys from each value's id field.
         */
        final Map<String, ConfigLoader.ArmorToughness>   armorToughness;
        final Map<String, ConfigLoader.ImpactEffect>     impactEffects;

        // ── 弹药守恒 ──
        final boolean                    ammoEnabled;
        /**
         * Sent together with ammoEnabled as two booleans just before the ammo maps.
         */
        final boolean                    autoLearnAmmo;
        /**
         * Per-ammo-item table of damage-type weights. It travels through writeResourceLocationMap
         * and readResourceLocationMap.
         */
        final Map<ResourceLocation, Map<String, Float>> ammoDistributions;
        /**
         * Used for ammo with no entry in ammoDistributions. It is encoded last in the packet.
         */
        final Map<String, Float>         ammoFallback;

        /**
         * Stores the given references as they are. On the server these are the ConfigLoader
         * snapshot objects; on the client they are the maps decode just built.
         */
        public ConfigSyncPacket(
            List<String> damageTypes,
            Map<ResourceLocation, ConfigLoader.WeaponDistribution>   weapons,
            Map<ResourceLocation, ConfigLoader.ArmorResistance>      armors,
            Map<ResourceLocation, ConfigLoader.ProjectileConfig>     projectiles,
            Map<ResourceLocation, ConfigLoader.ManaRepairEntry>      manaRepairs,
            String                rangedDamageSource,
            Map<String, Boolean>  displayConfig,
            Map<ResourceLocation, ConfigLoader.ProjectileItemMapping> projItemMap,
            boolean               allowDangerousReplace,
            boolean               externalCharmsEnabled,
            Map<String, ConfigLoader.ExternalCharmConfig> externalCharms,
            boolean                     mobEffectsEnabled,
            Map<String, ConfigLoader.MobEffectValues> mobEffects,
            boolean                     weaponScalingEnabled,
            Map<String, ConfigLoader.ScalingRow> weaponScaling,
            boolean                     armorScalingEnabled,
            Map<String, ConfigLoader.ScalingRow> armorScaling,
            List<String>                scalingAttributes,
            Map<String, ConfigLoader.WeaponGuardBreak> weaponGuardBreak,
            Map<String, ConfigLoader.ArmorToughness>   armorToughness,
            Map<String, ConfigLoader.ImpactEffect>     impactEffects,
            boolean                     ammoEnabled,
            boolean                     autoLearnAmmo,
            Map<ResourceLocation, Map<String, Float>> ammoDistributions,
            Map<String, Float>           ammoFallback
        ) {
            this.damageTypes           = damageTypes;
            this.weapons               = weapons;
            this.armors                = armors;
            this.projectiles           = projectiles;
            this.manaRepairs           = manaRepairs;
            this.rangedDamageSource    = rangedDamageSource;
            this.displayConfig         = displayConfig;
            this.projItemMap           = projItemMap;
            this.allowDangerousReplace = allowDangerousReplace;
            this.externalCharmsEnabled = externalCharmsEnabled;
            this.externalCharms        = externalCharms;
            this.mobEffectsEnabled     = mobEffectsEnabled;
            this.mobEffects            = mobEffects;
            this.weaponScalingEnabled  = weaponScalingEnabled;
            this.weaponScaling         = weaponScaling;
            this.armorScalingEnabled   = armorScalingEnabled;
            this.armorScaling          = armorScaling;
            this.scalingAttributes     = scalingAttributes;
            this.weaponGuardBreak      = weaponGuardBreak;
            this.armorToughness        = armorToughness;
            this.impactEffects         = impactEffects;
            this.ammoEnabled           = ammoEnabled;
            this.autoLearnAmmo         = autoLearnAmmo;
            this.ammoDistributions     = ammoDistributions;
            this.ammoFallback          = ammoFallback;
        }

        // ── 编码 ───────────────────────────────────────────────
        public static void encode(ConfigSyncPacket pkt, FriendlyByteBuf buf) {

            // 1. damageTypes
            buf.writeInt(pkt.damageTypes.size());
            // The strings use the default writeUtf length cap, and decode reads them with the
            // matching default.
            for (String s : pkt.damageTypes) buf.writeUtf(s);

            // 2. weapons
            buf.writeInt(pkt.weapons.size());
            // Per entry: id, display name, then the float map. decode reads these three in the
            // same order.
            for (var e : pkt.weapons.entrySet()) {
                buf.writeResourceLocation(e.getKey());
                // A null display name goes out as the empty string. decode turns an empty string
                // back into null, so an empty name and a missing name look the same on the client.
                buf.writeUtf(e.getValue().displayName == null ? "" : e.getValue().displayName);
                writeFloatMap(buf, e.getValue().damageDistribution);
            }

            // 3. armors
            buf.writeInt(pkt.armors.size());
            for (var e : pkt.armors.entrySet()) {
                buf.writeResourceLocation(e.getKey());
                buf.writeUtf(e.getValue().displayName == null ? "" : e.getValue().displayName);
                writeFloatMap(buf, e.getValue().resistances);
            }

            // 4. projectiles
            buf.writeInt(pkt.projectiles.size());
            for (var e : pkt.projectiles.entrySet()) {
                buf.writeResourceLocation(e.getKey());
                // The boolean comes before the distribution map here, while weapons and armors put
                // a string there. Each section's layout is fixed by its own decode loop.
                buf.writeBoolean(e.getValue().followDefault);
                writeFloatMap(buf, e.getValue().damageDistribution);
            }

            // 5. manaRepairs
            buf.writeInt(pkt.manaRepairs.size());
            // The mana cost is written as a fixed four-byte int, not a varint. decode reads it
            // back with readInt.
            for (var e : pkt.manaRepairs.entrySet()) {
                buf.writeResourceLocation(e.getKey());
                buf.writeBoolean(e.getValue().enabled);
                buf.writeInt(e.getValue().manaPerDurability);
            }

            // 6. rangedDamageSource
            buf.writeUtf(pkt.rangedDamageSource);

             // 7. displayConfig
            buf.writeInt(pkt.displayConfig.size());
            // One string key followed by one boolean per entry, with no nesting.
            for (var e : pkt.displayConfig.entrySet()) {
                buf.writeUtf(e.getKey());
                buf.writeBoolean(e.getValue());
            }

            // 8. projItemMap  (itemId ->ResourceLocation, ProjectileItemMapping)
            buf.writeInt(pkt.projItemMap.size());
            // Two ResourceLocations and a boolean per entry. The map key is the item id and the
            // value's entityId is the entity it maps to.
            for (var e : pkt.projItemMap.entrySet()) {
                buf.writeResourceLocation(e.getKey());  // itemId
                buf.writeResourceLocation(e.getValue().entityId);
                buf.writeBoolean(e.getValue().replaceEntity);
            }

            // 9. allowDangerousReplace
            buf.writeBoolean(pkt.allowDangerousReplace);

            // 10. externalCharmsEnabled
            buf.writeBoolean(pkt.externalCharmsEnabled);
            // The enabled flag is written before the count, so decode must read the boolean first
            // and then the entry count.
            buf.writeInt(pkt.externalCharms.size());
            for (var e : pkt.externalCharms.entrySet()) {
                buf.writeUtf(e.getKey());
                writeFloatMap(buf, e.getValue().attackBonuses);
                writeFloatMap(buf, e.getValue().defenseResistances);
                buf.writeFloat(e.getValue().toughness);
            }

            // 11. mobEffectsEnabled
            buf.writeBoolean(pkt.mobEffectsEnabled);
            // The four floats must stay in this order, because decode passes four readFloat calls
            // to the MobEffectValues constructor in sequence.
            buf.writeInt(pkt.mobEffects.size());
            for (var e : pkt.mobEffects.entrySet()) {
                buf.writeUtf(e.getKey());
                buf.writeFloat(e.getValue().resistUpPerLevel);
                buf.writeFloat(e.getValue().resistDownPerLevel);
                buf.writeFloat(e.getValue().damageUpPerLevel);
                buf.writeFloat(e.getValue().damageDownPerLevel);
            }

            // 12. weaponScalingEnabled + weaponScaling
            buf.writeBoolean(pkt.weaponScalingEnabled);
            // Each scaling table goes out as a flag followed by its map, so decode alternates
            // readBoolean and readScalingMap.
            writeScalingMap(buf, pkt.weaponScaling);

            // 13. armorScalingEnabled + armorScaling
            buf.writeBoolean(pkt.armorScalingEnabled);
            writeScalingMap(buf, pkt.armorScaling);

            // 14. scalingAttributes
            buf.writeInt(pkt.scalingAttributes == null ? 0 : pkt.scalingAttributes.size());
            // A null list has already been written as count 0, so writing nothing more keeps the
            // stream in step with decode.
            if (pkt.scalingAttributes != null) {
                for (String attr : pkt.scalingAttributes) buf.writeUtf(attr);
            }

            // 15. weaponGuardBreak
            writeWeaponGuardBreakMap(buf, pkt.weaponGuardBreak);

            // 16. armorToughness
            writeArmorToughnessMap(buf, pkt.armorToughness);

            // 17. impactEffects
            writeImpactEffectMap(buf, pkt.impactEffects);

            // 18. 弹药守恒
            buf.writeBoolean(pkt.ammoEnabled);
            // The last two booleans go before the two ammo maps. decode reads them in that order,
            // right after the impact effects.
            buf.writeBoolean(pkt.autoLearnAmmo);
            // Each ammo id is followed by its own nested float map.
            writeResourceLocationMap(buf, pkt.ammoDistributions);
            // A null fallback map goes out as count 0 and comes back as an empty map.
            writeFloatMap(buf, pkt.ammoFallback);
        }

        // ── 解码 ───────────────────────────────────────────────
        public static ConfigSyncPacket decode(FriendlyByteBuf buf) {
            // A single counter, reused for each count-prefixed section. Each new count is read
            // just before the loop it drives.
            int n;

            n = buf.readInt();
            List<String> damageTypes = new ArrayList<>();
            // A negative or zero count skips the loop and gives an empty list.
            for (int i = 0; i < n; i++) damageTypes.add(buf.readUtf());

            n = buf.readInt();
            // LinkedHashMap keeps the entry order the server sent, so the client iterates the
            // entries in the same order as the sender's map.
            Map<ResourceLocation, ConfigLoader.WeaponDistribution> weapons = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                ResourceLocation id  = buf.readResourceLocation();
                // 空串表示没有显示名
                String dn            = buf.readUtf();
                Map<String, Float> d = readFloatMap(buf);
                ConfigLoader.WeaponDistribution wd = new ConfigLoader.WeaponDistribution();
                // Undoes the null-to-empty step in encode. An empty string here always becomes a
                // null display name.
                wd.displayName = dn.isEmpty() ? null : dn;
                wd.damageDistribution = d;
                weapons.put(id, wd);
            }

            n = buf.readInt();
            Map<ResourceLocation, ConfigLoader.ArmorResistance> armors = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                ResourceLocation id  = buf.readResourceLocation();
                String dn            = buf.readUtf();
                Map<String, Float> r = readFloatMap(buf);
                ConfigLoader.ArmorResistance ar = new ConfigLoader.ArmorResistance();
                ar.displayName = dn.isEmpty() ? null : dn;
                ar.resistances = r;
                armors.put(id, ar);
            }

            n = buf.readInt();
            Map<ResourceLocation, ConfigLoader.ProjectileConfig> projectiles = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                ResourceLocation id   = buf.readResourceLocation();
                boolean followDefault = buf.readBoolean();
                Map<String, Float> d  = readFloatMap(buf);
                // The order of the ProjectileConfig constructor arguments has to match the order
                // of these reads: followDefault first, then the map.
                projectiles.put(id, new ConfigLoader.ProjectileConfig(followDefault, d));
            }

            n = buf.readInt();
            Map<ResourceLocation, ConfigLoader.ManaRepairEntry> manaRepairs = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                ResourceLocation id = buf.readResourceLocation();
                boolean enabled     = buf.readBoolean();
                int  mpd            = buf.readInt();
                // The mana value is read with readInt to match the fixed-width writeInt in encode.
                manaRepairs.put(id, new ConfigLoader.ManaRepairEntry(enabled, mpd));
            }

            // Read right after the mana section and before the display flags, matching the
            // position of writeUtf in encode.
            String rangedDamageSource = buf.readUtf();

           n = buf.readInt();
            Map<String, Boolean> displayConfig = new LinkedHashMap<>();
            // Java evaluates method arguments left to right, so the key string is read before its
            // boolean value, as encode wrote them.
            for (int i = 0; i < n; i++) displayConfig.put(buf.readUtf(), buf.readBoolean());

            n = buf.readInt();
            Map<ResourceLocation, ConfigLoader.ProjectileItemMapping> projItemMap = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                ResourceLocation itemId  = buf.readResourceLocation();
                ResourceLocation entId   = buf.readResourceLocation();
                boolean          replace = buf.readBoolean();
                // The map key is the item id, and the entity id plus the replace flag go into the
                // mapping value.
                projItemMap.put(itemId, new ConfigLoader.ProjectileItemMapping(entId, replace));
            }

            boolean allowDangerous = buf.readBoolean();

            // The flag and the count are read in the same order encode wrote them. extN is a
            // separate counter only by name; it works the same way as n.
            boolean extEnabled = buf.readBoolean();
            int extN = buf.readInt();
            Map<String, ConfigLoader.ExternalCharmConfig> externalCharms = new LinkedHashMap<>();
            for (int i = 0; i < extN; i++) {
                String charmId = buf.readUtf();
                Map<String, Float> atk = readFloatMap(buf);
                Map<String, Float> def = readFloatMap(buf);
                float toughness = buf.readFloat();
                externalCharms.put(charmId, new ConfigLoader.ExternalCharmConfig(charmId, atk, def, toughness));
            }

            boolean meEnabled = buf.readBoolean();
            int meN = buf.readInt();
            Map<String, ConfigLoader.MobEffectValues> mobEffects = new LinkedHashMap<>();
            for (int i = 0; i < meN; i++) {
                String type = buf.readUtf();
                // The four readFloat calls run left to right, so the values arrive as resist up,
                // resist down, damage up, damage down. The constructor must take its parameters in
                // that order.
                mobEffects.put(type, new ConfigLoader.MobEffectValues(
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));
            }

            // ── 属性 JSON 补正 ──
            boolean wsEnabled = buf.readBoolean();
            // Each flag is read just before its own table, mirroring the flag-then-map pairs in
            // encode.
            Map<String, ConfigLoader.ScalingRow> weaponScaling = readScalingMap(buf);
            boolean asEnabled = buf.readBoolean();
            Map<String, ConfigLoader.ScalingRow> armorScaling = readScalingMap(buf);
            // A null list on the sender arrives as count 0, so the client always has a non-null
            // list here.
            int saN = buf.readInt();
            List<String> scalingAttributes = new ArrayList<>();
            for (int i = 0; i < saN; i++) scalingAttributes.add(buf.readUtf());

            // 15–17. 削韧 / 护甲韧性 / 冲击效果
            Map<String, ConfigLoader.WeaponGuardBreak> weaponGuardBreak = readWeaponGuardBreakMap(buf);
            // These helpers read keys from each entry's own id field, so the rebuilt maps are
            // keyed by those ids.
            Map<String, ConfigLoader.ArmorToughness>   armorToughness   = readArmorToughnessMap(buf);
            Map<String, ConfigLoader.ImpactEffect>     impactEffects    = readImpactEffectMap(buf);

            // 18. 弹药守恒
            boolean ammoEnabled = buf.readBoolean();
            // Read right after ammoEnabled; these last reads must stay in step with the last
            // writes in encode.
            boolean autoLearnAmmo = buf.readBoolean();
            Map<ResourceLocation, Map<String, Float>> ammoDistributions = readResourceLocationMap(buf);
            Map<String, Float> ammoFallback = readFloatMap(buf);

            // The same long positional list as the constructor; the same order rules apply as in
            // sendConfigToPlayer.
            return new ConfigSyncPacket(damageTypes, weapons, armors, projectiles,
                manaRepairs, rangedDamageSource, displayConfig,
                projItemMap, allowDangerous,
                extEnabled, externalCharms, meEnabled, mobEffects,
                wsEnabled, weaponScaling, asEnabled, armorScaling, scalingAttributes,
                weaponGuardBreak, armorToughness, impactEffects, ammoEnabled, autoLearnAmmo, ammoDistributions, ammoFallback);
        }

        // ── 处理（客户端） ─────────────────────────────────────
        public static void handle(ConfigSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
            // The context is fetched once. The lambda below runs later on the client main thread,
            // while setPacketHandled runs now on the network thread.
            NetworkEvent.Context ctx = ctxSupplier.get();
            // Defers the config swap to the main thread so that ConfigLoader state is not replaced
            // while the game loop is reading it.
            ctx.enqueueWork(() -> {
                // Passes every decoded table to the client-side config in one call, so the
                // server's values replace whatever the client loaded locally.
                ConfigLoader.applySyncedConfig(
                    pkt.damageTypes,
                    pkt.weapons,
                    pkt.armors,
                    pkt.projectiles,
                    pkt.manaRepairs,
                    pkt.rangedDamageSource,
                    pkt.displayConfig,
                    pkt.projItemMap,
                    pkt.allowDangerousReplace,
                    pkt.externalCharmsEnabled,
                    pkt.externalCharms,
                    pkt.mobEffectsEnabled,
                    pkt.mobEffects,
                    pkt.weaponScalingEnabled, pkt.weaponScaling,
                    pkt.armorScalingEnabled, pkt.armorScaling,
                    pkt.scalingAttributes,
                    pkt.weaponGuardBreak,
                    pkt.armorToughness,
                    pkt.impactEffects,
                    pkt.ammoEnabled,
                    pkt.autoLearnAmmo,
                    pkt.ammoDistributions,
                    pkt.ammoFallback
                );
                // Logs the entry count of each section so the client log shows what the server
                // sent. Every map here came from decode, so none of them is null.
                DamageOverhaulMod.LOGGER.info(
                    "[ConfigSync] 已接收并应用服务端配置: 武器({}) 护甲({}) 射弹({}) Mana({}) " +
                    "damageTypes({}) 射弹映射({}) 第三方饰品({}) 药水效果({}) 武器补正({}) 盔甲补正({}) " +
                    "削韧({}) 护甲韧性({}) 冲击效果({}) 弹药({}) dangerousReplace={}",
                    pkt.weapons.size(), pkt.armors.size(), pkt.projectiles.size(),
                    pkt.manaRepairs.size(), pkt.damageTypes.size(), pkt.projItemMap.size(),
                    pkt.externalCharms.size(), pkt.mobEffects.size(), pkt.weaponScaling.size(), pkt.armorScaling.size(),
                    pkt.weaponGuardBreak.size(), pkt.armorToughness.size(), pkt.impactEffects.size(),
                    pkt.ammoDistributions.size(), pkt.allowDangerousReplace);
            });
            // Marks the packet as handled right away. The queued work still runs afterwards on the
            // main thread.
            ctx.setPacketHandled(true);
        }
    }

    // ══════════════════════════════════════════════════════════
    //  InternalAttributeSyncPacket
    //  服务端 → 客户端 内部属性数据
    //  state: 0=disabled / 1=self / 2=external
    //  仅在 state==1 时 levels / xp 才有内容
    //  levels: attrName -> level, xp: attrName -> xp
    // ══════════════════════════════════════════════════════════
    public static class InternalAttributeSyncPacket {

        /**
         * One of 0, 1 or 2. It is sent as a single byte.
         */
        final int                     state;
        /**
         * baseXp and exponent go to the client unchanged. How the client turns them into xp per
         * level is decided in InternalAttributesClient.
         */
        final double                  baseXp;
        final double                  exponent;
        /**
         * The int array should hold at least two entries. encode fills in defaults when it is
         * shorter.
         */
        final Map<String, int[]>      meta;   // attrName -> [base, max]
        final Map<String, Integer>    levels;
        final Map<String, Double>     xp;

        public InternalAttributeSyncPacket(int state,
                                           double baseXp, double exponent,
                                           Map<String, int[]> meta,
                                           Map<String, Integer> levels,
                                           Map<String, Double> xp) {
            this.state    = state;
            this.baseXp   = baseXp;
            this.exponent = exponent;
            this.meta   = meta;
            this.levels = levels;
            this.xp     = xp;
        }

        /**
         * Layout: state byte, two doubles, then three count-prefixed maps (meta, levels, xp).
         * Every count is a four-byte int.
         */
        public static void encode(InternalAttributeSyncPacket pkt, FriendlyByteBuf buf) {
            // writeByte keeps only the low 8 bits; the values 0, 1 and 2 fit without loss.
            buf.writeByte(pkt.state);
            buf.writeDouble(pkt.baseXp);
            buf.writeDouble(pkt.exponent);
            // A null map is written as an empty one, so the count is 0 and decode gets an empty
            // map, not null.
            Map<String, int[]> metaMap = pkt.meta == null ? Collections.emptyMap() : pkt.meta;
            buf.writeInt(metaMap.size());
            for (var e : metaMap.entrySet()) {
                buf.writeUtf(e.getKey());
                int[] v = e.getValue();
                // Missing array slots fall back to a base of 0 and a max of 100. For example, an
                // array holding just 5 goes out as [5, 100], and an empty array goes out as [0,
                // 100].
                buf.writeInt(v.length > 0 ? v[0] : 0);
                buf.writeInt(v.length > 1 ? v[1] : 100);
            }
            // Levels are non-empty only when state is 1 and the capability exists. In every other
            // case this writes a count of 0.
            Map<String, Integer> lv = pkt.levels == null ? Collections.emptyMap() : pkt.levels;
            buf.writeInt(lv.size());
            for (var e : lv.entrySet()) {
                buf.writeUtf(e.getKey());
                buf.writeInt(e.getValue());
            }
            // Each xp value travels as a full double, so fractional progress within a level is
            // kept.
            Map<String, Double> xpMap = pkt.xp == null ? Collections.emptyMap() : pkt.xp;
            buf.writeInt(xpMap.size());
            for (var e : xpMap.entrySet()) {
                buf.writeUtf(e.getKey());
                buf.writeDouble(e.getValue());
            }
        }

        /**
         * Reads back exactly what encode wrote, in the same order. The meta, levels and xp maps
         * are never null, though they may be empty.
         */
        public static InternalAttributeSyncPacket decode(FriendlyByteBuf buf) {
            // readByte sign-extends the byte to an int, which leaves 0, 1 and 2 unchanged.
            int state    = buf.readByte();
            double baseXp = buf.readDouble();
            double exp    = buf.readDouble();
            int mn = buf.readInt();
            Map<String, int[]> meta = new LinkedHashMap<>();
            for (int i = 0; i < mn; i++) {
                String name = buf.readUtf();
                // The two readInt calls run left to right, so index 0 is the base and index 1 is
                // the max.
                meta.put(name, new int[]{ buf.readInt(), buf.readInt() });
            }
            int ln = buf.readInt();
            Map<String, Integer> levels = new LinkedHashMap<>();
            // The name is read before its level because method arguments evaluate left to right.
            for (int i = 0; i < ln; i++) levels.put(buf.readUtf(), buf.readInt());
            int xn = buf.readInt();
            Map<String, Double> xp = new LinkedHashMap<>();
            for (int i = 0; i < xn; i++) xp.put(buf.readUtf(), buf.readDouble());
            // Always gives back all three maps, even when state is 0 or 2.
            return new InternalAttributeSyncPacket(state, baseXp, exp, meta, levels, xp);
        }

        /**
         * The whole decoded snapshot replaces the client holder in one call, on the main thread.
         */
        public static void handle(InternalAttributeSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // InternalAttributesClient.set receives state, the xp curve values, bounds, levels and
            // xp together, so it can handle every state from one packet.
            ctx.enqueueWork(() -> InternalAttributesClient.set(
                pkt.state, pkt.baseXp, pkt.exponent, pkt.meta, pkt.levels, pkt.xp));
            // Marked handled on the network thread. The set call itself runs later through
            // enqueueWork.
            ctx.setPacketHandled(true);
        }
    }

    // ══════════════════════════════════════════════════════════
    //  StunSyncPacket  —  服务端 → 客户端
    //
    //  字段顺序：
    //    1. entityId    int    目标实体 ID
    //    2. stunEndTick long   Stun 结束的游戏 tick
    //
    //  handle (client)：
    //    从 level 查实体，把 stunEndTick 写入 Entity.PersistentData
    // ══════════════════════════════════════════════════════════
    public static class StunSyncPacket {

        /**
         * This is the numeric runtime entity id, which is only meaningful within the current level
         * on both sides.
         */
        final int  entityId;
        /**
         * An absolute game tick, not a duration, so the client can compare it against its own tick
         * count.
         */
        final long stunEndTick;

        /**
         * Two fixed-width fields: a four-byte int id and an eight-byte long tick.
         */
        public StunSyncPacket(int entityId, long stunEndTick) {
            this.entityId   = entityId;
            this.stunEndTick = stunEndTick;
        }

        /**
         * Twelve bytes in total. decode reads the int and then the long in the same order.
         */
        public static void encode(StunSyncPacket pkt, FriendlyByteBuf buf) {
            buf.writeInt(pkt.entityId);
            buf.writeLong(pkt.stunEndTick);
        }

        /**
         * The same two fields in the same order. No validation happens here; the id is only
         * resolved in handle.
         */
        public static StunSyncPacket decode(FriendlyByteBuf buf) {
            int  eid  = buf.readInt();
            long tick = buf.readLong();
            return new StunSyncPacket(eid, tick);
        }

        /**
         * Uses client-only Minecraft classes through fully qualified names. This handler is
         * reached only on the client, since the packet is registered PLAY_TO_CLIENT.
         */
        public static void handle(StunSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The level and the entity have to be accessed on the client main thread, which is why
            // the lookup happens inside enqueueWork.
            ctx.enqueueWork(() -> {
                // 在客户端主线程执行
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                // No level is loaded yet, or it was unloaded while the packet was queued. The
                // update is simply dropped.
                if (mc.level == null) return;
                // 按 entityId 从 level 查
                net.minecraft.world.entity.Entity e = mc.level.getEntity(pkt.entityId);
                // The entity is not loaded on this client, for example because it is out of
                // tracking range. The stun time is not stored anywhere.
                if (e == null) return;
                // 把 stun 结束 tick 写入 Entity.PersistentData（stun_end_tick）
                e.getPersistentData().putLong("damageoverhaul.stun_end_tick", pkt.stunEndTick);
            });
            ctx.setPacketHandled(true);
        }
    }
    // ══════════════════════════════════════════════════════════
    //  公共方法：服务端发包
    // ══════════════════════════════════════════════════════════

    /** 服务端：把目标实体的硬控结束 tick 同步给玩家客户端 */
    public static void sendStunToPlayer(ServerPlayer player, int targetEntityId, long stunEndTick) {
        // Only the given player receives the stun tick. Other players near the target get it only
        // through their own calls.
        CHANNEL.sendTo(
            new StunSyncPacket(targetEntityId, stunEndTick),
            player.connection.connection,
            NetworkDirection.PLAY_TO_CLIENT);
    }

    // ══════════════════════════════════════════════════════════
    //  RaceSyncPacket  —  服务端 → 客户端（全量种族定义 + 当前玩家种族 ID）
    // ══════════════════════════════════════════════════════════
    public static class RaceSyncPacket {

        /**
         * Empty string when the player has no race capability (see sendRaceToPlayer). Capped at
         * 256 characters on the wire.
         */
        final String ownRaceId;
        /**
         * Every race defined on the server, in the order RaceConfigLoader returned them.
         */
        final List<RaceSummary> races;

        /**
         * Flat copy-shaped holder with the race fields the client needs. It is built from a
         * RaceConfigLoader.Race on the server and from the decoded fields on the client.
         */
        public static class RaceSummary {
            public final String id;
            public final String name;
            public final String description;
            /**
             * The three maps are nullable on the sending side. writeFloatMap and writeIntMap write
             * count 0 for null, and the client always gets non-null maps back.
             */
            public final Map<String, Float> resistances;
            public final float baseToughness;
            public final Map<String, Float> unarmedDistribution;
            public final Map<String, Integer> internalAttributeLevels;
            public RaceSummary(String id, String name, String description,
                               Map<String, Float> resistances, float baseToughness,
                               Map<String, Float> unarmedDistribution,
                               Map<String, Integer> internalAttributeLevels) {
                this.id = id;
                this.name = name;
                this.description = description;
                this.resistances = resistances;
                this.baseToughness = baseToughness;
                this.unarmedDistribution = unarmedDistribution;
                this.internalAttributeLevels = internalAttributeLevels;
            }
        }

        /**
         * Stores the id and the list as given; encode reads both when the packet is sent.
         */
        public RaceSyncPacket(String ownRaceId, List<RaceSummary> races) {
            this.ownRaceId = ownRaceId;
            this.races = races;
        }

        /**
         * Each race goes out as id, name, description, resistances, toughness, unarmed
         * distribution, then attribute levels. decode reads those seven fields in the same order.
         */
        public static void encode(RaceSyncPacket pkt, FriendlyByteBuf buf) {
            // The explicit caps (256, 512, 4096) must match the caps in decode. A string longer
            // than its cap makes the write or read fail and stops the whole packet.
            buf.writeUtf(pkt.ownRaceId, 256);
            buf.writeInt(pkt.races.size());
            for (RaceSummary r : pkt.races) {
                buf.writeUtf(r.id, 256);
                buf.writeUtf(r.name, 512);
                // Descriptions get the largest cap, 4096 characters. Names get 512, and ids get
                // 256.
                buf.writeUtf(r.description, 4096);
                writeFloatMap(buf, r.resistances);
                buf.writeFloat(r.baseToughness);
                writeFloatMap(buf, r.unarmedDistribution);
                // Attribute levels use writeIntMap, where values are varints but the count is
                // still a fixed four-byte int.
                writeIntMap(buf, r.internalAttributeLevels);
            }
        }

        /**
         * Reads the same caps encode used. Raising a cap on one side only would reject valid
         * packets from the other side.
         */
        public static RaceSyncPacket decode(FriendlyByteBuf buf) {
            // An empty string here means the player has no race yet.
            String ownRaceId = buf.readUtf(256);
            int n = buf.readInt();
            // The list is presized from the count on the wire. A negative count would make the
            // ArrayList constructor throw.
            List<RaceSummary> races = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                String id = buf.readUtf(256);
                String name = buf.readUtf(512);
                String desc = buf.readUtf(4096);
                Map<String, Float> resistances = readFloatMap(buf);
                float toughness = buf.readFloat();
                Map<String, Float> unarmed = readFloatMap(buf);
                Map<String, Integer> attrLevels = readIntMap(buf);
                // The arguments go in the constructor's order: id, name, description, resistances,
                // toughness, unarmed, levels.
                races.add(new RaceSummary(id, name, desc, resistances, toughness, unarmed, attrLevels));
            }
            return new RaceSyncPacket(ownRaceId, races);
        }

        /**
         * Hands the player's own id and the full race list to the client state together on the
         * main thread.
         */
        public static void handle(RaceSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // RaceClientState.apply receives both values in one call, so the client never holds an
            // id from one sync and a list from another.
            ctx.enqueueWork(() -> RaceClientState.apply(pkt.ownRaceId, pkt.races));
            ctx.setPacketHandled(true);
        }
    }

    // ══════════════════════════════════════════════════════════
    //  RaceSelectPacket  —  客户端 → 服务端（玩家选择种族）
    // ══════════════════════════════════════════════════════════
    public static class RaceSelectPacket {

        /**
         * Whatever race id the client chose. The server passes it to RaceEvents.assignRace along
         * with the sender.
         */
        final String raceId;

        public RaceSelectPacket(String raceId) { this.raceId = raceId; }

        /**
         * Capped at 256 characters, matching decode, so longer ids fail to serialize.
         */
        public static void encode(RaceSelectPacket pkt, FriendlyByteBuf buf) {
            buf.writeUtf(pkt.raceId, 256);
        }

        /**
         * The same 256-character cap; a longer string from the client fails to decode.
         */
        public static RaceSelectPacket decode(FriendlyByteBuf buf) {
            return new RaceSelectPacket(buf.readUtf(256));
        }

        /**
         * Server-side handler. The player comes from the connection context, never from the packet
         * body.
         */
        public static void handle(RaceSelectPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // getSender is looked up on the network thread before queuing, and the lambda captures
            // the result.
            ServerPlayer sender = ctx.getSender();
            // With no sending player there is nothing to assign to, so the packet is marked
            // handled and dropped.
            if (sender == null) { ctx.setPacketHandled(true); return; }
            ctx.enqueueWork(() -> {
                // The race change runs on the server main thread, where player capability and game
                // state can be changed.
                RaceEvents.assignRace(sender, pkt.raceId, true);
            });
            ctx.setPacketHandled(true);
        }
    }

    // ══════════════════════════════════════════════════════════
    //  BlockStatePacket  —  客户端 → 服务端（格挡状态）
    // ══════════════════════════════════════════════════════════
    public static class BlockStatePacket {

        /**
         * true while the client reports it is blocking, false once it stops. The server stores the
         * value for the sender.
         */
        final boolean blocking;

        public BlockStatePacket(boolean blocking) { this.blocking = blocking; }

        public static void encode(BlockStatePacket pkt, FriendlyByteBuf buf) {
            buf.writeBoolean(pkt.blocking);
        }

        public static BlockStatePacket decode(FriendlyByteBuf buf) {
            return new BlockStatePacket(buf.readBoolean());
        }

        /**
         * Like RaceSelectPacket, the target player is the sender taken from the context.
         */
        public static void handle(BlockStatePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer sender = ctx.getSender();
            // A packet without a sending player is marked handled and ignored.
            if (sender == null) { ctx.setPacketHandled(true); return; }
            // setBlocking runs on the server main thread, so it is applied in order with the
            // player's other ticked actions.
            ctx.enqueueWork(() -> WeaponBlockHandler.setBlocking(sender, pkt.blocking));
            ctx.setPacketHandled(true);
        }
    }

    // ══════════════════════════════════════════════════════════
    //  StaminaSyncPacket  —  服务端 → 客户端
    // ══════════════════════════════════════════════════════════
    public static class StaminaSyncPacket {

        /**
         * current, max and visible are forwarded unchanged to StaminaClientState. No clamping
         * happens in the packet.
         */
        final float current;
        final float max;
        final boolean visible;

        public StaminaSyncPacket(float current, float max, boolean visible) {
            this.current = current; this.max = max; this.visible = visible;
        }

        /**
         * Nine bytes in total: two floats and a boolean. decode reads them back in the same order.
         */
        public static void encode(StaminaSyncPacket pkt, FriendlyByteBuf buf) {
            buf.writeFloat(pkt.current);
            buf.writeFloat(pkt.max);
            buf.writeBoolean(pkt.visible);
        }

        public static StaminaSyncPacket decode(FriendlyByteBuf buf) {
            // Constructor arguments evaluate left to right, so the floats come back as current and
            // then max, followed by the visible flag.
            return new StaminaSyncPacket(buf.readFloat(), buf.readFloat(), buf.readBoolean());
        }

        public static void handle(StaminaSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The client stamina state is replaced as a whole on the main thread with the three
            // received values.
            ctx.enqueueWork(() -> StaminaClientState.apply(pkt.current, pkt.max, pkt.visible));
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Client-side sender. sendToServer goes through the client's own connection, so this must be
     * called on the client.
     */
    public static void sendBlockStateToServer(boolean blocking) {
        CHANNEL.sendToServer(new BlockStatePacket(blocking));
    }

    /**
     * Targets a single player's connection; each player's stamina is sent separately.
     */
    public static void sendStaminaToPlayer(ServerPlayer player, float current, float max, boolean visible) {
        CHANNEL.sendTo(new StaminaSyncPacket(current, max, visible),
            player.connection.connection, NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Sends the race list together with this player's own race id, so a selection screen can show
     * every option and mark the current one.
     */
    public static void sendRaceToPlayer(ServerPlayer player) {
        // Players without the race capability get an empty string instead of null. writeUtf needs
        // a non-null string.
        String ownRaceId = player.getCapability(PlayerRaceCapability.INSTANCE)
            .resolve().map(PlayerRace::getRaceId).orElse("");
        List<RaceSyncPacket.RaceSummary> summaries = new ArrayList<>();
        // The loop keeps the order of getAllRaces, and the client receives the races in that same
        // order.
        for (RaceConfigLoader.Race r : RaceConfigLoader.getAllRaces()) {
            summaries.add(new RaceSyncPacket.RaceSummary(
                r.id, r.name, r.description, r.resistances, r.baseToughness,
                r.unarmedDistribution, r.internalAttributeLevels));
        }
        // Each summary holds the Race's map references as they are. They are written to the buffer
        // when the packet is encoded.
        CHANNEL.sendTo(new RaceSyncPacket(ownRaceId, summaries),
            player.connection.connection, NetworkDirection.PLAY_TO_CLIENT);
    }

    // ══════════════════════════════════════════════════════════
    //  ConfigSyncPacket helpers
    // ══════════════════════════════════════════════════════════

    private static void writeResourceLocationMap(FriendlyByteBuf buf, Map<ResourceLocation, Map<String, Float>> map) {
        // The count is a fixed four-byte int. Each id is followed by its own float map, which
        // writes count 0 when null.
        buf.writeInt(map.size());
        for (var e : map.entrySet()) {
            buf.writeResourceLocation(e.getKey());
            writeFloatMap(buf, e.getValue());
        }
    }

    /**
     * Mirror of writeResourceLocationMap. A zero or negative count gives an empty map, and each
     * inner map is never null.
     */
    private static Map<ResourceLocation, Map<String, Float>> readResourceLocationMap(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<ResourceLocation, Map<String, Float>> r = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            ResourceLocation k = buf.readResourceLocation();
            Map<String, Float> v = readFloatMap(buf);
            r.put(k, v);
        }
        return r;
    }

    // ── writeFloatMap / readFloatMap — 通用 Float Map 读写工具 ──
    private static void writeFloatMap(FriendlyByteBuf buf, Map<String, Float> map) {
        // A null map goes out as count 0, so the reader builds an empty map. Null and empty look
        // the same on the other side.
        if (map == null) { buf.writeInt(0); return; }
        buf.writeInt(map.size());
        for (var e : map.entrySet()) {
            buf.writeUtf(e.getKey());
            buf.writeFloat(e.getValue());
        }
    }

    /**
     * Reads whatever writeFloatMap wrote. For example, a map {x: 0.5} arrives as count 1, the
     * string "x", then the float 0.5, and is rebuilt in the same order.
     */
    private static Map<String, Float> readFloatMap(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<String, Float> r = new LinkedHashMap<>();
        // A count of zero or less skips the loop. A duplicate key sent twice keeps only the later
        // value.
        for (int i = 0; i < n; i++) {
            String k = buf.readUtf();
            float v  = buf.readFloat();
            r.put(k, v);
        }
        return r;
    }

    // ── ScalingRow map — itemId → (type → Float Map) ──
    private static void writeScalingMap(FriendlyByteBuf buf, Map<String, ConfigLoader.ScalingRow> map) {
        // Same null handling as writeFloatMap. Each row is written as the item id, then the number
        // of types, then one float map per type.
        if (map == null) { buf.writeInt(0); return; }
        buf.writeInt(map.size());
        for (var e : map.entrySet()) {
            buf.writeUtf(e.getKey());
            // ScalingRow 按嵌套 Map<String, Map<String, Float>> 序列化
            Map<String, Map<String, Float>> multipliers = e.getValue().multipliers;
            // The inner count is a four-byte int, and every type name is followed directly by its
            // float map.
            buf.writeInt(multipliers.size());
            for (var te : multipliers.entrySet()) {
                buf.writeUtf(te.getKey());
                writeFloatMap(buf, te.getValue());
            }
        }
    }

    /**
     * Three levels deep: item id, then type, then float map. Each level is count-prefixed,
     * matching writeScalingMap.
     */
    private static Map<String, ConfigLoader.ScalingRow> readScalingMap(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<String, ConfigLoader.ScalingRow> r = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String itemId = buf.readUtf();
            // 嵌套 multipliers Map 一并读回来
            int tn = buf.readInt();
            Map<String, Map<String, Float>> multipliers = new LinkedHashMap<>();
            for (int j = 0; j < tn; j++) {
                String type = buf.readUtf();
                multipliers.put(type, readFloatMap(buf));
            }
            // The map key is passed in as the row's item id, so key and row stay equal after the
            // round trip.
            r.put(itemId, new ConfigLoader.ScalingRow(itemId, multipliers));
        }
        return r;
    }

    // ── WeaponGuardBreak Map ──
    private static void writeWeaponGuardBreakMap(FriendlyByteBuf buf, Map<String, ConfigLoader.WeaponGuardBreak> map) {
        // A null map writes count 0, which readWeaponGuardBreakMap turns into an empty map.
        if (map == null) { buf.writeInt(0); return; }
        buf.writeInt(map.size());
        // Only values are written. Each entry's itemId takes the place of the map key, and the
        // reader keys the rebuilt map by that id.
        for (ConfigLoader.WeaponGuardBreak wgb : map.values()) {
            buf.writeUtf(wgb.itemId);
            buf.writeFloat(wgb.guardBreak);
            buf.writeUtf(wgb.impactEffect == null ? "" : wgb.impactEffect);
        }
    }

    /**
     * Each entry is read as item id, then a float, then an effect string, the same order the
     * writer used.
     */
    private static Map<String, ConfigLoader.WeaponGuardBreak> readWeaponGuardBreakMap(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<String, ConfigLoader.WeaponGuardBreak> r = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String itemId     = buf.readUtf();
            float  guardBreak = buf.readFloat();
            String effect     = buf.readUtf();
            // An empty string becomes null again, matching how the writer sent a null impact
            // effect as "".
            r.put(itemId, new ConfigLoader.WeaponGuardBreak(itemId, guardBreak, effect.isEmpty() ? null : effect));
        }
        return r;
    }

    // ── ArmorToughness Map ──
    private static void writeArmorToughnessMap(FriendlyByteBuf buf, Map<String, ConfigLoader.ArmorToughness> map) {
        // Same value-based layout as writeWeaponGuardBreakMap: item id then toughness, with count
        // 0 for null.
        if (map == null) { buf.writeInt(0); return; }
        buf.writeInt(map.size());
        // The map key is not written; the reader rebuilds it from at.itemId.
        for (ConfigLoader.ArmorToughness at : map.values()) {
            buf.writeUtf(at.itemId);
            buf.writeFloat(at.toughness);
        }
    }

    /**
     * Rebuilds each ArmorToughness from the id and float pair and keys it by that id.
     */
    private static Map<String, ConfigLoader.ArmorToughness> readArmorToughnessMap(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<String, ConfigLoader.ArmorToughness> r = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String itemId    = buf.readUtf();
            float  toughness = buf.readFloat();
            // Two entries with the same itemId collapse into one; the later entry wins.
            r.put(itemId, new ConfigLoader.ArmorToughness(itemId, toughness));
        }
        return r;
    }

    // ── ImpactEffect Map ──
    private static void writeImpactEffectMap(FriendlyByteBuf buf, Map<String, ConfigLoader.ImpactEffect> map) {
        // Each effect takes the id string, four floats, then two ints. The reader must keep this
        // exact sequence.
        if (map == null) { buf.writeInt(0); return; }
        buf.writeInt(map.size());
        // Only values are written, so the client map is keyed by ie.id rather than by the original
        // map key.
        for (ConfigLoader.ImpactEffect ie : map.values()) {
            buf.writeUtf(ie.id);
            buf.writeFloat(ie.upDown);
            buf.writeFloat(ie.leftRight);
            buf.writeFloat(ie.forwardBackward);
            buf.writeFloat(ie.distance);
            buf.writeInt(ie.durationTick);
            buf.writeInt(ie.aiPauseTick);
        }
    }

    /**
     * The reads follow writeImpactEffectMap field by field. Swapping any two float reads would
     * silently assign values to the wrong axis.
     */
    private static Map<String, ConfigLoader.ImpactEffect> readImpactEffectMap(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<String, ConfigLoader.ImpactEffect> r = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String id           = buf.readUtf();
            float  upDown       = buf.readFloat();
            float  leftRight    = buf.readFloat();
            float  forwardBackward = buf.readFloat();
            float  distance     = buf.readFloat();
            int    durationTick = buf.readInt();
            int    aiPauseTick  = buf.readInt();
            // The argument order matches the read order: id, upDown, leftRight, forwardBackward,
            // distance, durationTick, aiPauseTick.
            r.put(id, new ConfigLoader.ImpactEffect(id, upDown, leftRight, forwardBackward, distance, durationTick, aiPauseTick));
        }
        return r;
    }

    // ── writeIntMap / readIntMap — 通用 Int Map 读写工具（用于 RaceSyncPacket）──
    private static void writeIntMap(FriendlyByteBuf buf, Map<String, Integer> map) {
        // A null map writes count 0. Only the RaceSyncPacket attribute levels use this helper.
        if (map == null) { buf.writeInt(0); return; }
        buf.writeInt(map.size());
        for (var e : map.entrySet()) {
            buf.writeUtf(e.getKey());
            // Values are written as varints, so small levels take fewer bytes. A value like 5 fits
            // in one byte.
            buf.writeVarInt(e.getValue());
        }
    }

    /**
     * The count is a plain int, but each value is a varint, matching writeIntMap.
     */
    private static Map<String, Integer> readIntMap(FriendlyByteBuf buf) {
        int n = buf.readInt();
        Map<String, Integer> r = new LinkedHashMap<>();
        // The key is read before the varint value because method arguments evaluate left to right.
        for (int i = 0; i < n; i++) r.put(buf.readUtf(), buf.readVarInt());
        return r;
    }
}
