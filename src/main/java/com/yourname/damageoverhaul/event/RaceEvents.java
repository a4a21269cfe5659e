package com.yourname.damageoverhaul.event;

import com.yourname.damageoverhaul.capability.InternalAttributes;
import com.yourname.damageoverhaul.capability.InternalAttributesCapability;
import com.yourname.damageoverhaul.capability.PlayerRace;
import com.yourname.damageoverhaul.capability.PlayerRaceCapability;
import com.yourname.damageoverhaul.capability.PlayerRaceProvider;
import com.yourname.damageoverhaul.config.RaceConfigLoader;
import com.yourname.damageoverhaul.registry.ModMessages;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles {@link PlayerRace} capability lifecycle events.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>{@link #onAttachCaps} — attaches {@link PlayerRaceProvider} to every
 *       player entity.</li>
 *   <li>{@link #onPlayerClone} — copies capability data from the old entity
 *       to the new one after death and respawn.</li>
 *   <li>{@link #onPlayerLoggedIn} / {@link #onPlayerRespawn} /
 *       {@link #onPlayerChangedDimension} — sends the race to the client.</li>
 * </ul>
 */
public class RaceEvents {

    // ─────────────────────────────────────────────────────────────────────────
    // Capability lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    /** Attaches {@link PlayerRaceProvider} to any player entity on creation. */
    @SubscribeEvent
    public static void onAttachCaps(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player)) return;
        event.addCapability(PlayerRaceProvider.ID, new PlayerRaceProvider());
    }

    /**
     * Copies race data from the old player entity to the new one on death and
     * respawn. The old entity's capabilities are revived for the copy and
     * invalidated afterwards.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // The old entity's capabilities are invalidated on death, so they must be revived or the
        // race copy finds nothing and the new player has no race.
        original.reviveCaps();

        original.getCapability(PlayerRaceCapability.INSTANCE).ifPresent(oldCap ->
            event.getEntity().getCapability(PlayerRaceCapability.INSTANCE).ifPresent(newCap ->
                newCap.copyFrom(oldCap)
            )
        );

        // Invalidate again after copying so the discarded entity holds no live capability.
        original.invalidateCaps();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Client sync
    // ─────────────────────────────────────────────────────────────────────────

    /** Sends the current race to the client on login. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ModMessages.sendRaceToPlayer(sp);
    }

    /** Re-sync after respawn so the client knows the race immediately. */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ModMessages.sendRaceToPlayer(sp);
    }

    /** Re-sync after dimension change (Nether portal, etc.). */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ModMessages.sendRaceToPlayer(sp);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Assigns the given race to a player, applies initial attribute levels
     * on first assignment, and sends a sync packet to the client.
     *
     * @param sp       the target player
     * @param raceId   the race id (must exist in the race config)
     * @param announce if true, sends a chat message to the player
     * @return true if the race id was valid and assignment succeeded
     */
    public static boolean assignRace(ServerPlayer sp, String raceId, boolean announce) {
        RaceConfigLoader.Race race = RaceConfigLoader.getRace(raceId);
        if (race == null) {
            if (announce) {
                sp.m_5661_(Component.m_237113_(
                    "[DamageOverhaul] 无效种族: " + raceId +
                    "（/damageoverhaul race list 查看可用列表）"), false);
            }
            // An unknown id changes nothing on the player.
            return false;
        }

        // A player without the capability gets false and no chat message, even when announce is
        // set.
        PlayerRace cap = sp.getCapability(PlayerRaceCapability.INSTANCE).resolve().orElse(null);
        if (cap == null) return false;

        // Must be read before setRaceId; afterwards hasRace would report true even on a first
        // assignment.
        boolean hadRaceBefore = cap.hasRace();
        cap.setRaceId(race.id);

        // Apply config-defined initial attribute levels only on first assignment
        if (!hadRaceBefore) {
            applyInitialAttributeLevels(sp, race);
        }

        ModMessages.sendRaceToPlayer(sp);

        if (announce) {
            sp.m_5661_(Component.m_237113_(
                "[DamageOverhaul] 种族已设置: " + race.name +
                (hadRaceBefore ? "" : "（已应用初始属性等级）")), false);
        }

        return true;
    }

    /**
     * Applies the initial internal-attribute levels defined in the race entry
     * to the player's InternalAttributes capability.
     */
    private static void applyInitialAttributeLevels(ServerPlayer sp, RaceConfigLoader.Race race) {
        // A race with no level entries skips the capability lookup.
        if (race.internalAttributeLevels.isEmpty()) return;

        InternalAttributes cap = sp.getCapability(InternalAttributesCapability.INTERNAL)
                .resolve()
                .orElse(null);
        if (cap == null) return;

        for (Map.Entry<String, Integer> entry : race.internalAttributeLevels.entrySet()) {
            // Overwrites the existing level rather than adding to it. Stored XP for the attribute
            // is left unchanged.
            cap.setLevel(entry.getKey(), entry.getValue());
        }
        ModMessages.sendInternalAttributesToPlayer(sp);
    }
}
