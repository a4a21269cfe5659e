// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.player.Player (inventory, cooldowns, chat)
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns(() -> m_9236_().m_46467_());
    /** every message shown to this player (chat and action bar), in order */
    public final List<Component> messages = new CopyOnWriteArrayList<>();

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        // offline-mode id: the same name always gets the same UUID
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        setAttributeBase(Attributes.f_22281_, 1.0);
    }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getCooldowns */
    public ItemCooldowns m_36335_() { return cooldowns; }

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.m_8020_(Inventory.OFFHAND_SLOT);
            default -> inventory.m_8020_(Inventory.ARMOR_START + slot.m_20749_());
        };
    }

    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.m_6836_(inventory.f_35977_, stack);
            case OFFHAND -> inventory.m_6836_(Inventory.OFFHAND_SLOT, stack);
            default -> inventory.m_6836_(Inventory.ARMOR_START + slot.m_20749_(), stack);
        }
    }

    /** getProjectile: for a bow or crossbow, ammunition held in a hand, else the first in the inventory */
    @Override public ItemStack m_6298_(ItemStack weapon) {
        if (!(weapon.m_41720_() instanceof ProjectileWeaponItem bow)) return ItemStack.f_41583_;
        for (ItemStack held : new ItemStack[]{m_21206_(), m_21205_()}) {
            if (bow.m_6442_().test(held)) return held;
        }
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (bow.m_6437_().test(s)) return s;
        }
        // The game's player gets a new arrow here when in creative mode, but this stub returns
        // empty whenever no arrow was found.
        return ItemStack.f_41583_;
    }

    /**
     * Eye height is a fixed 1.62 in every pose, unlike the game, where crouching or swimming
     * lowers it.
     */
    @Override public float m_20192_() { return 1.62f; }

    /** displayClientMessage (chat or action bar) */
    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }
    /** sendSystemMessage */
    public void m_213846_(Component message) { messages.add(message); }

    @Override public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
