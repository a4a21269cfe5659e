package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.DamageOverhaulMod;
import com.yourname.damageoverhaul.capability.InternalAttributes;
import com.yourname.damageoverhaul.capability.InternalAttributesCapability;
import com.yourname.damageoverhaul.capability.InternalAttributesProvider;
import com.yourname.damageoverhaul.config.ConfigLoader;
import com.yourname.damageoverhaul.integration.AmmoCompat;
import com.yourname.damageoverhaul.integration.MoreAttributesBridge;
import com.yourname.damageoverhaul.registry.ModMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Event subscribers for the internal attribute system.
 *
 * <p>Capability lifecycle:
 * <ul>
 *   <li>Attach capability to all Players.</li>
 *   <li>Copy capability data on clone (respawn after death).</li>
 *   <li>Sync data to client on login, respawn, and dimension change.</li>
 * </ul>
 *
 * <p>XP gain events. All handlers no-op silently while MoreAttributes
 * is installed or internal attributes are disabled in the config.</p>
 */
public class InternalAttributesEvents {

    static {
        DamageOverhaulMod.LOGGER.debug("InternalAttributesEvents loaded");
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Capability lifecycle
    // ══════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onAttachCaps(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(
                    InternalAttributesProvider.ID,
                    new InternalAttributesProvider()
            );
        }
    }

    /**
     * Copies capability data from the old player to the newly cloned one.
     * Without this, all internal levels would reset on respawn.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // On death the old entity's capabilities are already invalidated, so without reviving them
        // getCapability returns empty and the copy is silently skipped, resetting every level.
        original.reviveCaps();

        original.getCapability(InternalAttributesCapability.INTERNAL).ifPresent(oldCap ->
                event.getEntity().getCapability(InternalAttributesCapability.INTERNAL)
                        .ifPresent(newCap -> newCap.copyFrom(oldCap))
        );

        // Invalidate again once the copy is done so the discarded entity does not keep live
        // capabilities.
        original.invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Sync packets are sent only to server-side player instances.
        if (event.getEntity() instanceof ServerPlayer sp) {
            ModMessages.sendInternalAttributesToPlayer(sp);
        }
    }

    /** Re-syncs after respawn so the client shows correct values immediately. */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            ModMessages.sendInternalAttributesToPlayer(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            ModMessages.sendInternalAttributesToPlayer(sp);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  XP gain events
    // ══════════════════════════════════════════════════════════════════════

    /** Player kills a mob — scaled by victim max HP. */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!internalActive()) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        LivingEntity victim = event.getEntity();
        // The kill multiplier is never below 1. With a divisor of 20, a value of 200 gives 10, and
        // a value of 10 gives 0.5, which is raised to 1.
        double scale = Math.max(1.0, victim.m_21233_() / ConfigLoader.getKillHealthDivisor());
        awardScaled(player, "kill", scale);
    }

    /** Player deals actual HP damage — amount passed to awardScaled directly. */
    @SubscribeEvent
    public static void onDealDamage(LivingDamageEvent event) {
        if (!internalActive()) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        // Gun bullets: only the first hit on each entity counts
        Entity dealBullet = event.getSource().m_7640_();
        if (dealBullet != null && AmmoCompat.isGunBullet(dealBullet)
                && !AmmoCompat.firstHit(dealBullet, event.getEntity(), "xp_deal")) return;
        // Damage is the multiplier, so configured amounts for this source are per point: 2.0 per
        // point times 7.5 damage gives 15 XP.
        awardScaled(player, "deal_damage", event.getAmount());
    }

    /** Player takes actual HP damage. */
    @SubscribeEvent
    public static void onTakeDamage(LivingDamageEvent event) {
        if (!internalActive()) return;
        // For a player hitting a player, both this handler and onDealDamage run on the same event,
        // awarding deal and take XP.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        // Gun bullets: only the first hit on each entity counts
        Entity takeBullet = event.getSource().m_7640_();
        if (takeBullet != null && AmmoCompat.isGunBullet(takeBullet)
                && !AmmoCompat.firstHit(takeBullet, event.getEntity(), "xp_take")) return;
        awardScaled(player, "take_damage", event.getAmount());
    }

    /** Player breaks a block. */
    @SubscribeEvent
    public static void onMineBlock(BlockEvent.BreakEvent event) {
        if (!internalActive()) return;
        Player player = event.getPlayer();
        if (player == null || player.m_9236_().m_5776_()) return;
        award(player, "mine_block");
    }

    /**
     * Fires once per second while a player is sprinting.
     *
     * <p>A per-player tick counter rewards XP every 20 consecutive sprint ticks
     * and resets on sprint end so the next sprint starts a fresh count.</p>
     */
    private static final Map<UUID, Integer> SPRINT_TICKS =
            new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!internalActive()) return;
        // PlayerTickEvent fires in both START and END phases. Keeping only END makes the counter
        // advance once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_20142_()) {
            // Count up to 20 ticks (1 second), then award and reset
            int ticks = SPRINT_TICKS.merge(player.m_20148_(), 1, Integer::sum);
            if (ticks >= 20) {
                // The count is reset to 0 rather than removed, so continuous sprinting awards once
                // every 20 ticks.
                SPRINT_TICKS.put(player.m_20148_(), 0);
                award(player, "sprint_second");
            }
        } else {
            // Stopping the sprint discards the partial count, so sprinting 19 ticks and stopping
            // awards nothing.
            SPRINT_TICKS.remove(player.m_20148_());
        }
    }

    /** Player jumps. */
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!internalActive()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        award(player, "jump");
    }

    /** Player crafts an item. */
    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (!internalActive()) return;
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        award(player, "craft_item");
    }

    /** Player catches a fish. */
    @SubscribeEvent
    public static void onFish(ItemFishedEvent event) {
        if (!internalActive()) return;
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        award(player, "fish");
    }

    /** Player trades with a villager. */
    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        if (!internalActive()) return;
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        award(player, "trade");
    }

    /** Player breeds animals. */
    @SubscribeEvent
    public static void onBreed(BabyEntitySpawnEvent event) {
        if (!internalActive()) return;
        Player player = event.getCausedByPlayer();
        if (player == null || player.m_9236_().m_5776_()) return;
        award(player, "breed_animal");
    }

    /** Player eats food; non-food items grant nothing. */
    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        if (!internalActive()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (!event.getItem().m_41614_()) return;
        award(player, "eat_food");
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Internal helpers
    // ══════════════════════════════════════════════════════════════════════

    private static boolean internalActive() {
        // Read on every event, so the bridge and config state are checked per call instead of once
        // at registration.
        return !MoreAttributesBridge.isPresent()
                && ConfigLoader.isInternalAttributesEnabled();
    }

    /** Awards a discrete action event (multiplier = 1). */
    private static void award(Player player, String sourceKey) {
        awardScaled(player, sourceKey, 1.0);
    }

    /**
     * Awards XP to all attributes configured for the given source key,
     * multiplied by {@code scale}.
     */
    private static void awardScaled(Player player, String sourceKey, double scale) {
        Map<String, Double> amounts = ConfigLoader.getInternalXpSource(sourceKey);
        // An unconfigured source yields an empty map and awards nothing, skipping the capability
        // lookup.
        if (amounts.isEmpty()) return;

        player.getCapability(InternalAttributesCapability.INTERNAL).ifPresent(cap -> {
            boolean anyLevelUp = false;
            for (Map.Entry<String, Double> e : amounts.entrySet()) {
                // Each attribute gets its configured base times scale. Fractional results are kept
                // as XP.
                if (addXp(player, cap, e.getKey(), e.getValue() * scale)) {
                    anyLevelUp = true;
                }
            }
            // The client is synced only on a level-up. XP gained without a level change stays
            // server-only until the next sync.
            if (anyLevelUp && player instanceof ServerPlayer sp) {
                ModMessages.sendInternalAttributesToPlayer(sp);
            }
        });
    }

    /**
     * Adds XP to a single attribute, handling multi-level carry-over.
     *
     * @return true if at least one level-up occurred
     */
    private static boolean addXp(Player player, InternalAttributes cap,
                                 String attr, double amount) {
        int maxLevel = ConfigLoader.getInternalMaxLevel(attr);
        int level = cap.getLevel(attr);

        // At or above the cap the XP is thrown away, not banked.
        if (level >= maxLevel) return false;

        double xp = cap.getXp(attr) + amount;
        boolean leveledUp = false;

        // Multi-level carry-over: with 10 stored XP plus 50 gained, 20 required at level 1 and 30
        // at level 2, the player gains two levels and keeps 10 XP. Each level reached sends its
        // own chat message. If the required XP is zero or negative, the loop runs until maxLevel.
        while (level < maxLevel) {
            double required = ConfigLoader.internalXpRequired(attr, level);
            if (xp < required) break;
            xp -= required;
            level++;
            leveledUp = true;
            notifyLevelUp(player, attr, level);
        }

        cap.setLevel(attr, level);
        // Any XP left over on reaching the cap is dropped, so a maxed attribute always stores 0.
        cap.setXp(attr, (level >= maxLevel) ? 0.0 : xp);
        return leveledUp;
    }

    private static void notifyLevelUp(Player player, String attr, int newLevel) {
        // Each attribute key needs a matching "attribute.damageoverhaul.<attr>" translation entry
        // for the name to display.
        player.m_5661_(
                Component.m_237113_("")
                        .m_7220_(Component.m_237115_(
                                "message.damageoverhaul.level_up_prefix")
                                .m_130940_(ChatFormatting.GOLD))
                        .m_7220_(Component.m_237115_(
                                "attribute.damageoverhaul." + attr)
                                .m_130940_(ChatFormatting.WHITE))
                        .m_7220_(Component.m_237113_(
                                " Lv." + newLevel)
                                .m_130940_(ChatFormatting.YELLOW)),
                false);
    }
    /**
     * Logging out mid-sprint skips the tick handler's removal, so the entry is dropped here
     * instead.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(
            PlayerEvent.PlayerLoggedOutEvent event) {
        // Drop the sprint tick counter of players who leave
        SPRINT_TICKS.remove(event.getEntity().m_20148_());
    }
}
