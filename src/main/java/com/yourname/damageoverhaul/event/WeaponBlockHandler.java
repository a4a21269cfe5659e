/*
 * Tracks, per player, whether a configured weapon is being held up to block, and the stamina that
 * blocking spends, then pushes stamina to the client. setBlocking turns the blocking flag on or
 * off, resolveBlock uses that flag and the held item to reduce incoming damage and charge stamina,
 * and onLivingTick regenerates stamina and sends periodic syncs. Stamina lives either in ParCool,
 * through ParCoolBridge, or as a float in the player's persistent data, and useParCool picks the
 * store for each call. Per-player flags and sync bookkeeping sit in the shared STATES map, which
 * is dropped at logout and on clone; the stamina value itself persists.
 */
package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.integration.ParCoolBridge;
import com.yourname.damageoverhaul.registry.ModMessages;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 武器格挡与体力管理：维护每个玩家的格挡状态、体力消耗/恢复，并向客户端同步体力条。
 */
@Mod.EventBusSubscriber(modid = "damageoverhaul")
public class WeaponBlockHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|Block");

    public static final String STAMINA_NBT_KEY = "damageoverhaul.stamina";
    /**
     * Keeps the latest stamina-use tick in persistent data, so the regen delay still counts from
     * it after STATES loses the in-memory lastUseTick at logout.
     */
    private static final String LAST_USE_TICK_NBT_KEY = "damageoverhaul.stamina_last_use";

    /**
     * Minimum gap in ticks between unforced syncs; both sendSync and the dirty check in
     * onLivingTick test against it.
     */
    private static final int SYNC_INTERVAL_TICKS = 10;

    /**
     * Transient per-player state that is never saved; the lastSent fields record what the client
     * last received so the tick handler can skip sending unchanged values.
     */
    private static class BlockState {
        boolean blocking;
        long lastUseTick;
        /**
         * Starting one interval in the past means the interval test already passes at world tick
         * 0, so the first unforced sync is not held back.
         */
        long lastSyncTick = -SYNC_INTERVAL_TICKS;
        float lastSentValue = Float.NaN;
        float lastSentMax   = Float.NaN;
        boolean lastSentVisible = false;
    }

    /**
     * Keyed by player UUID; state() creates entries lazily, while the logout and clone handlers
     * remove them.
     */
    private static final Map<UUID, BlockState> STATES = new ConcurrentHashMap<>();

    private static BlockState state(Player player) {
        return STATES.computeIfAbsent(player.m_20148_(), u -> new BlockState());
    }

    // ---- 体力 ----

    private static boolean useParCool(Player player) {
        // ParCool drives stamina only when the bridge allows it and reports a positive maximum for
        // this player; otherwise the config maximum and the persistent-data value are used.
        return ParCoolBridge.shouldUse() && ParCoolBridge.getMax(player) > 0;
    }

    public static float getMaxStamina(Player player) {
        if (useParCool(player)) return ParCoolBridge.getMax(player);
        return ConfigLoader.getStaminaMax();
    }

    public static float getStamina(Player player) {
        if (useParCool(player)) return ParCoolBridge.getValue(player);
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_(STAMINA_NBT_KEY)) {
            tag.m_128350_(STAMINA_NBT_KEY, ConfigLoader.getStaminaMax());
        }
        return tag.m_128457_(STAMINA_NBT_KEY);
    }

    public static void setStamina(Player player, float value) {
        float max = getMaxStamina(player);
        // Clamps into [0, max]; with a max of 100, a value of 130 is stored as 100 and -5 is
        // stored as 0.
        float clamped = Math.max(0, Math.min(max, value));
        if (useParCool(player)) {
            // The ParCool value is an int, so fractions round up: 3.2 is stored as 4.
            ParCoolBridge.setValue(player, (int) Math.ceil(clamped));
            return;
        }
        player.getPersistentData().m_128350_(STAMINA_NBT_KEY, clamped);
    }

    private static float consumeStamina(Player player, float amount) {
        if (useParCool(player)) {
            int pcMax = ParCoolBridge.getMax(player);
            int pcCur = ParCoolBridge.getValue(player);
            // Callers pass amounts in config units, so the cost is rescaled to ParCool's own
            // maximum: amount 15, config max 100 and ParCool max 50 give ratio 0.15 and cost
            // ceil(7.5) = 8.
            float ratio = ConfigLoader.getStaminaMax() > 0
                    ? (amount / ConfigLoader.getStaminaMax()) : 0;
            int cost = (int) Math.ceil(ratio * pcMax);
            int next = Math.max(0, pcCur - Math.max(0, cost));
            ParCoolBridge.setValue(player, next);
            return next;
        }
        // A negative amount is treated as zero, so this only lowers stamina and never pushes it
        // below 0.
        float next = Math.max(0, getStamina(player) - Math.max(0, amount));
        player.getPersistentData().m_128350_(STAMINA_NBT_KEY, next);
        return next;
    }

    // ---- 格挡 ----

    public static ItemStack resolveBlockStack(Player player) {
        // The main hand is checked first, so a usable offhand item counts only when the main hand
        // has none.
        ItemStack main = player.m_21205_();
        if (isBlockItemUsable(player, main)) return main;
        ItemStack off = player.m_21206_();
        if (isBlockItemUsable(player, off)) return off;
        return ItemStack.f_41583_;
    }

    /** 武器列表启用 + 没有被 vanilla 冷却锁定。 */
    private static boolean isBlockItemUsable(Player player, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id == null) return false;
        ConfigLoader.WeaponBlock wb = ConfigLoader.getWeaponBlock(id.toString());
        if (wb == null || !wb.enabled) return false;
        // An item on cooldown cannot block, which is how the guard-break cooldown set in
        // resolveBlock keeps the player from raising the guard again.
        return !player.m_36335_().m_41519_(stack.m_41720_());
    }

    /** 仅检查配置中是否启用格挡，不考虑冷却。 */
    public static boolean isBlockEnabledItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id == null) return false;
        ConfigLoader.WeaponBlock wb = ConfigLoader.getWeaponBlock(id.toString());
        return wb != null && wb.enabled;
    }

    public static boolean isBlocking(Player player) {
        // Uses get rather than state(), so a query does not create an entry for a player with no
        // state yet.
        BlockState st = STATES.get(player.m_20148_());
        return st != null && st.blocking;
    }

    public static void setBlocking(ServerPlayer player, boolean want) {
        BlockState st = state(player);
        // Releasing the guard sends a sync only when the flag actually changes, so repeated
        // release requests cost no packets.
        if (!want) {
            if (st.blocking) { st.blocking = false; sendSync(player, true); }
            return;
        }
        // With blocking disabled in config, the request is refused and no sync is sent.
        if (!ConfigLoader.isWeaponBlockingEnabled()) { st.blocking = false; return; }
        ItemStack stack = resolveBlockStack(player);
        if (stack.m_41619_()) { st.blocking = false; sendSync(player, true); return; }
        // A player cannot start blocking at zero stamina; when stamina is disabled, this check is
        // skipped and blocking is free.
        if (ConfigLoader.isStaminaEnabled() && getStamina(player) <= 0) {
            st.blocking = false;
            sendSync(player, true);
            return;
        }
        st.blocking = true;
        sendSync(player, true);
    }

    /**
     * 命中时统一处理格挡。
     * 结果包含：是否成功格挡、调整后的 damage 映射、是否破防。
     *
     * 破防与"无法格挡"区分：
     *   - 破防（guardBroken=true）：成功进入格挡但体力不足，触发惩罚 + 武器冷却。
     *   - 无法格挡（guardBroken=false）：朝向/物品/开关不满足，完全走标准路径，无惩罚。
     */
    public static class BlockResult {
        public final Map<String, Float> values;
        public final boolean blocked;
        public final boolean guardBroken;
        BlockResult(Map<String, Float> v, boolean blocked, boolean guardBroken) {
            this.values = v; this.blocked = blocked; this.guardBroken = guardBroken;
        }
    }

    /**
     * Every early exit returns the caller's map untouched with both flags false; guardBroken is
     * true only on a stamina shortfall after every other check has passed.
     */
    public static BlockResult resolveBlock(LivingEntity target, DamageSource source,
                                           Map<String, Float> values) {
        if (!ConfigLoader.isWeaponBlockingEnabled()) {
            return new BlockResult(values, false, false);
        }
        if (!(target instanceof Player player))              return new BlockResult(values, false, false);
        if (target.m_9236_().f_46443_)                       return new BlockResult(values, false, false);

        BlockState st = STATES.get(player.m_20148_());
        boolean isBlocking = st != null && st.blocking;
        if (!isBlocking)                                    return new BlockResult(values, false, false);

        ItemStack stack = resolveBlockStack(player);
        // The held item no longer qualifies, for example because it is on cooldown or was swapped
        // out, so the stale flag is cleared before the hit lands.
        if (stack.m_41619_()) {
            st.blocking = false;
            return new BlockResult(values, false, false);
        }

        // 角度检查
        Entity attackerEntity = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
        // A hit with no entity behind it is blocked only when environmental blocking is enabled,
        // and it skips the angle test because there is no position to compare.
        if (attackerEntity == null) {
            if (!ConfigLoader.isBlockEnvironmentalDamage()) {
                return new BlockResult(values, false, false);
            }
        } else if (!withinBlockAngle(player, attackerEntity)) {
            return new BlockResult(values, false, false);
        }

        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // The config entry is read again for the stack resolveBlockStack picked; a missing or
        // disabled entry clears the flag.
        ConfigLoader.WeaponBlock wb = id == null ? null : ConfigLoader.getWeaponBlock(id.toString());
        if (wb == null || !wb.enabled) {
            st.blocking = false;
            return new BlockResult(values, false, false);
        }

        Map<String, Float> reduced = new LinkedHashMap<>();
        float staminaDamage = 0;

        for (var entry : values.entrySet()) {
            String type = entry.getKey();
            float value = entry.getValue();
            // Zero and negative entries pass through unchanged and add no stamina cost.
            if (value <= 0) { reduced.put(type, value); continue; }
            // For each damage type, 10 damage with reduction 0.6 and stamina ratio 0.5 leaves 4
            // damage and adds 5 to the stamina cost.
            staminaDamage += value * wb.staminaRatioFor(type);
            reduced.put(type, value * (1.0f - wb.reductionFor(type)));
        }

        // With stamina disabled, or with nothing to charge, the reduced damage applies at no cost.
        boolean spendStamina = ConfigLoader.isStaminaEnabled() && staminaDamage > 0;
        if (spendStamina) {
            float current = getStamina(player);
            float required = staminaDamage;
            if (useParCool(player)) {
                int pcMax = ParCoolBridge.getMax(player);
                // current holds ParCool units in this mode, so the requirement is rescaled to
                // match: a cost of 20 with config max 100 and ParCool max 50 requires 10.
                required = ConfigLoader.getStaminaMax() > 0
                        ? (staminaDamage / ConfigLoader.getStaminaMax()) * pcMax : 0;
            }
            if (current < required) {
                // Guard break: stamina drops to 0, the item goes on cooldown and blocking ends,
                // and the caller gets the original unreduced values.
                setStamina(player, 0);

                // 破防惩罚：格挡武器进入冷却
                Item blockItem = stack.m_41720_();
                int cooldownTicks = ConfigLoader.getStaminaGuardBreakCooldownTicks();
                if (cooldownTicks > 0) {
                    player.m_36335_().m_41524_(blockItem, cooldownTicks);
                }
                st.blocking = false;
                st.lastUseTick = player.m_9236_().m_46467_();

                player.m_5661_(
                        Component.m_237115_("message.damageoverhaul.guard_broken")
                                .m_130940_(ChatFormatting.RED), true);
                LOGGER.debug("[Block] {} 精力不足（需要 {}，剩余 {}）→ 破防，{} 进入冷却 {}t",
                        player.m_7755_().getString(), required, current,
                        blockItem, cooldownTicks);
                if (player instanceof ServerPlayer sp) sendSync(sp, true);
                return new BlockResult(values, false, true);
            }
            // consumeStamina takes the config-unit cost and does its own ParCool rescaling,
            // rounding up.
            consumeStamina(player, staminaDamage);
            // Recording the use tick restarts the regen delay that onLivingTick checks.
            st.lastUseTick = player.m_9236_().m_46467_();
        }

        if (player instanceof ServerPlayer sp) sendSync(sp, true);
        return new BlockResult(reduced, true, false);
    }

    /**
     * limit is the largest allowed angle between the look vector and the direction to the
     * attacker, so 90 accepts anything in front of the player and 180 or more accepts every
     * direction.
     */
    private static boolean withinBlockAngle(Player player, Entity attacker) {
        float limit = ConfigLoader.getBlockAngleDegrees();
        if (limit >= 180.0f) return true;
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_20182_().m_82520_(0, player.m_20192_(), 0);
        // Aims at the attacker's mid-height from the player's eye level, so a short or tall
        // attacker is measured at its middle rather than its feet.
        Vec3 targetPos = attacker.m_20182_().m_82520_(0, attacker.m_20206_() * 0.5, 0);
        Vec3 dir = targetPos.m_82546_(eye);
        // An attacker at almost the same point gives no usable direction, so that hit counts as in
        // front.
        if (dir.m_82556_() < 1e-6) return true;
        double dot = look.m_82541_().m_82526_(dir.m_82541_());
        // Rounding can push the dot product slightly outside [-1, 1]; clamping keeps acos from
        // returning NaN.
        double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dot))));
        return angle <= limit;
    }

    // ---- 自动 tick 恢复 + 同步调度 ----

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;

        // With either switch off there is no regen and no periodic sync. Blocking is cleared here
        // only when blocking itself is off; without stamina it blocks at no cost.
        if (!ConfigLoader.isWeaponBlockingEnabled() || !ConfigLoader.isStaminaEnabled()) {
            BlockState s = STATES.get(player.m_20148_());
            if (s != null && !ConfigLoader.isWeaponBlockingEnabled()) {
                boolean wasBlocking = s.blocking;
                s.blocking = false;
                if (wasBlocking) sendSync(player, true);
            }
            return;
        }

        BlockState st = state(player);
        long now = player.m_9236_().m_46467_();

        // Regeneration runs only for stamina kept in persistent data; ParCool stamina is left for
        // ParCool to restore.
        if (!useParCool(player)) {
            float max = getMaxStamina(player);
            CompoundTag tag = player.getPersistentData();
            if (!tag.m_128441_(STAMINA_NBT_KEY)) {
                tag.m_128350_(STAMINA_NBT_KEY, max);
            }
            float cur = tag.m_128457_(STAMINA_NBT_KEY);
            long lastUse = tag.m_128454_(LAST_USE_TICK_NBT_KEY);

            if (cur < max) {
                // Regen waits for the later of the persisted and in-memory use ticks: with a delay
                // of 40 and last use at tick 100, stamina starts rising at tick 140 by the
                // per-tick amount, capped at max.
                if (now - Math.max(lastUse, st.lastUseTick) >= ConfigLoader.getStaminaRegenDelayTicks()) {
                    tag.m_128350_(STAMINA_NBT_KEY, Math.min(max, cur + ConfigLoader.getStaminaRegenPerTick()));
                }
            } else if (cur > max) {
                // A stored value above the current max, for example after the config max was
                // lowered, is cut down to max.
                tag.m_128350_(STAMINA_NBT_KEY, max);
            }
        }

        // The persisted use tick only ever moves forward, so it keeps the latest use across
        // logouts.
        player.getPersistentData().m_128356_(LAST_USE_TICK_NBT_KEY,
                Math.max(player.getPersistentData().m_128454_(LAST_USE_TICK_NBT_KEY), st.lastUseTick));

        // 安全兜底：如果仍然标记在格挡，但手中已经没有可用的格挡物品，立即置 false。
        if (st.blocking && resolveBlockStack(player).m_41619_()) {
            st.blocking = false;
        }

        float cur = getStamina(player);
        float max = getMaxStamina(player);
        boolean visible = shouldShowStamina(player);
        // A periodic sync needs the interval to have passed and a visible change, that is, value
        // or max moved by at least 0.5 or visibility flipped; smaller drifts wait until they add
        // up.
        boolean dirty = now - st.lastSyncTick >= SYNC_INTERVAL_TICKS
                && (Math.abs(cur - st.lastSentValue) >= 0.5f
                 || Math.abs(max - st.lastSentMax) >= 0.5f
                 || visible != st.lastSentVisible);
        if (dirty) sendSync(player, false);
    }

    /**
     * The bar shows while blocking or while holding a usable block item, and only when both
     * stamina and blocking are enabled.
     */
    public static boolean shouldShowStamina(Player player) {
        if (!ConfigLoader.isStaminaEnabled() || !ConfigLoader.isWeaponBlockingEnabled()) return false;
        if (isBlocking(player)) return true;
        return !resolveBlockStack(player).m_41619_();
    }

    /**
     * force skips only the interval test; both paths record what was sent, so the tick handler
     * compares against the latest packet.
     */
    public static void sendSync(ServerPlayer player, boolean force) {
        BlockState st = state(player);
        long now = player.m_9236_().m_46467_();
        float cur = getStamina(player);
        float max = getMaxStamina(player);
        boolean visible = shouldShowStamina(player);
        if (!force && now - st.lastSyncTick < SYNC_INTERVAL_TICKS) return;
        st.lastSyncTick = now;
        st.lastSentValue = cur;
        st.lastSentMax = max;
        st.lastSentVisible = visible;
        ModMessages.sendStaminaToPlayer(player, cur, max, visible);
    }

    // ---- 玩家生命周期 ----

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Seeds the stored stamina with the config maximum, or caps it to that maximum, before the
        // first forced sync, so a lowered max takes effect at login.
        if (!useParCool(sp)) {
            CompoundTag tag = sp.getPersistentData();
            float max = ConfigLoader.getStaminaMax();
            if (!tag.m_128441_(STAMINA_NBT_KEY)) {
                tag.m_128350_(STAMINA_NBT_KEY, max);
            } else if (tag.m_128457_(STAMINA_NBT_KEY) > max) {
                tag.m_128350_(STAMINA_NBT_KEY, max);
            }
        }
        sendSync(sp, true);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry means a returning player starts with blocking off and fresh sync
        // bookkeeping.
        STATES.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag oldTag = event.getOriginal().getPersistentData();
        CompoundTag newTag = event.getEntity().getPersistentData();
        // Carries stored stamina over to the new player entity; the state entry is then cleared so
        // blocking does not carry over.
        if (oldTag.m_128441_(STAMINA_NBT_KEY)) {
            newTag.m_128350_(STAMINA_NBT_KEY, oldTag.m_128457_(STAMINA_NBT_KEY));
        }
        STATES.remove(event.getEntity().m_20148_());
    }
}
