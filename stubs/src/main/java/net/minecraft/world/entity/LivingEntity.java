// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.LivingEntity (health, equipment, effects, attributes, hurt)
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;

public abstract class LivingEntity extends Entity {
    /** lastHurt: the amount of the last accepted hit */
    protected float f_20898_;
    private float health;
    private boolean dead;
    private final Map<Attribute, Double> attributeBase = new ConcurrentHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = (float) Attributes.f_22276_.m_22082_();
    }

    // ---- equipment ----

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    /** getMainHandItem / getOffhandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    /** getArmorSlots: feet, legs, chest, head */
    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }
    /** getHandSlots: main hand, off hand */
    public Iterable<ItemStack> m_6167_() { return List.of(m_21205_(), m_21206_()); }

    /** getProjectile: the ammunition this entity would shoot from the weapon */
    public ItemStack m_6298_(ItemStack weapon) { return ItemStack.f_41583_; }

    // ---- using items ----

    // stand-in helper: starts using (e.g. raising a shield) the item in the hand
    public void startUsing(InteractionHand hand) { useItem = m_21120_(hand); }
    // stand-in helper
    public void stopUsing() { useItem = ItemStack.f_41583_; }
    /** getUseItem */
    public ItemStack m_21211_() { return useItem; }
    /** isBlocking: raising a shield */
    public boolean m_21254_() { return !useItem.m_41619_() && useItem.m_41720_() instanceof ShieldItem; }

    // ---- attributes ----

    // stand-in helper: the attribute's base value for this entity
    public void setAttributeBase(Attribute attribute, double value) { attributeBase.put(attribute, value); }

    /** getAttributeBaseValue */
    public double m_21172_(Attribute attribute) { return attributeBase.getOrDefault(attribute, attribute.m_22082_()); }

    /** getAttributeValue: base plus the modifiers of the equipment, each item in its own slot */
    public double m_21133_(Attribute attribute) {
        double base = m_21172_(attribute);
        double multBase = 0, multTotal = 1;
        List<AttributeModifier> mods = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            // Only the item modifiers of each slot count here, whereas Minecraft sums the
            // modifiers held on the attribute instance, including ones from effects.
            if (!stack.m_41619_()) mods.addAll(stack.m_41638_(slot).get(attribute));
        }
        for (AttributeModifier m : mods) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        for (AttributeModifier m : mods) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) multBase += m.m_22218_();
        for (AttributeModifier m : mods) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) multTotal *= 1 + m.m_22218_();
        return attribute.m_6740_((base + base * multBase) * multTotal);
    }

    /** getArmorValue */
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    // ---- health ----

    /** getMaxHealth */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /** getHealth */
    public float m_21223_() { return health; }
    /** setHealth: kept within [0, max health] */
    public void m_21153_(float value) { health = Math.max(0, Math.min(m_21233_(), value)); }
    /** heal */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0; }

    /** hurt: shield, then the hurt / damage / death events; true when the hit landed */
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft with Forge, no LivingAttackEvent, invulnerability ticks or
        // fire-resistance check run before this.
        if (m_9236_().m_5776_() || dead || m_21224_()) return false;
        // Blocks any hit with an entity behind it, whatever its direction, and cancels all of it,
        // whereas Minecraft checks that the shield faces the source and Forge can block only part
        // of the damage.
        if (m_21254_() && (source.m_7639_() != null || source.m_7640_() != null)) {
            if (!MinecraftForge.EVENT_BUS.post(new ShieldBlockEvent(this, source, amount))) return false;
        }
        f_20898_ = amount;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0) return false;
        // Armour, enchantment protection and absorption never reduce the amount between the two
        // events here, unlike Minecraft.
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (!MinecraftForge.EVENT_BUS.post(damage) && damage.getAmount() > 0) m_21153_(health - damage.getAmount());
        if (m_21224_() && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) dead = true;
        return true;
    }

    // ---- effects ----

    /** getActiveEffects */
    public synchronized Collection<MobEffectInstance> m_21220_() { return List.copyOf(effects.values()); }

    /** addEffect: replaces a weaker or shorter instance of the same effect */
    public synchronized boolean m_7292_(MobEffectInstance instance) {
        // Posts no MobEffectEvent here, unlike Forge, which asks Applicable before adding and
        // posts Added.
        MobEffectInstance old = effects.get(instance.m_19544_());
        if (old != null && (instance.m_19564_() < old.m_19564_()
                || (instance.m_19564_() == old.m_19564_() && instance.m_19557_() <= old.m_19557_()))) return false;
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    // ---- ticking ----

    @Override public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        synchronized (this) {
            effects.values().removeIf(e -> !e.tickDown());
        }
    }

    /** jumpFromGround */
    public void m_6135_() {
        Vec3 v = m_20184_();
        // Always 0.42 here, whereas Minecraft scales it by the block's jump factor, adds Jump
        // Boost and pushes forward when sprinting.
        m_20256_(new Vec3(v.f_82479_, 0.42, v.f_82481_));
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }
}
