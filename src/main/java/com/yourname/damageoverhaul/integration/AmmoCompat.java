/*
 * Recognises projectiles from two gun mods only by class name, walking each superclass chain so
 * subclasses also match, and reads their ammo id and firing weapon through reflection. Each
 * no-argument method is looked up once per receiver class and cached in a concurrent map. A class
 * without the method maps to null, which ConcurrentHashMap does not store, so that search repeats
 * on every call. Any reflective failure ends in null or the ItemStack.f_41583_ constant. firstHit
 * records target UUIDs per bullet and channel in a WeakHashMap, locked on the map itself.
 */
package com.yourname.damageoverhaul.integration;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 枪械模组兼容层：通过反射识别 TaCZ / ScGuns 子弹，并读取其弹药与发射武器。 */
public final class AmmoCompat {
    private AmmoCompat() {}

    /**
     * Compared with Class.getName, so these must be binary class names.
     */
    private static final String TACZ_BULLET   = "com.tacz.guns.entity.EntityKineticBullet";
    private static final String SCGUNS_PROJECTILE = "top.ribs.scguns.entity.projectile.ProjectileEntity";

    /**
     * Keyed by the concrete receiver class, since subclasses may declare the method at different
     * levels.
     */
    private static final Map<Class<?>, Method> AMMO_METHODS   = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> PROJECTILE_METHODS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> ITEM_METHODS   = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> WEAPON_METHODS = new ConcurrentHashMap<>();
    /**
     * WeakHashMap is not thread-safe, which is why every access in firstHit holds its lock.
     */
    private static final Map<Entity, Map<String, Set<UUID>>> FIRST_HITS = new WeakHashMap<>();

    public static boolean isGunBullet(Entity entity) {
        if (entity == null) return false;
        Class<?> c = entity.getClass();
        return isAssignable(c, TACZ_BULLET) || isAssignable(c, SCGUNS_PROJECTILE);
    }

    public static ResourceLocation getAmmoId(Entity bullet) {
        if (!isGunBullet(bullet)) return null;
        try {
            if (isAssignable(bullet.getClass(), TACZ_BULLET)) {
                // The returned value may be a ResourceLocation or a String; toResourceLocation
                // accepts either.
                Method m = AMMO_METHODS.computeIfAbsent(bullet.getClass(), c -> findMethod(c, "getAmmoId"));
                if (m == null) return null;
                return toResourceLocation(m.invoke(bullet));
            } else {
                // ScGuns
                Method pm = PROJECTILE_METHODS.computeIfAbsent(bullet.getClass(), c -> findMethod(c, "getProjectile"));
                // The ScGuns path first tries bullet.getProjectile().getItem() expecting an Item,
                // and falls back to bullet.getItem() expecting an ItemStack.
                if (pm != null) {
                    Object proj = pm.invoke(bullet);
                    if (proj != null) {
                        // One map serves both getItem lookups because the projectile object and
                        // the bullet have different classes.
                        Method im = ITEM_METHODS.computeIfAbsent(proj.getClass(), c -> findMethod(c, "getItem"));
                        if (im != null) {
                            Object item = im.invoke(proj);
                            if (item instanceof Item it) {
                                ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(it);
                                if (id != null) return id;
                            }
                        }
                    }
                }
                // Reached when getProjectile is missing or returns null, or when getItem does not
                // yield an Item.
                Method sim = ITEM_METHODS.computeIfAbsent(bullet.getClass(), c -> findMethod(c, "getItem"));
                if (sim == null) return null;
                Object st = sim.invoke(bullet);
                if (!(st instanceof ItemStack stack) || stack.m_41619_()) return null;
                return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            }
        } catch (Throwable e) {
            return null;
        }
    }

    public static ItemStack getFiredWeapon(Entity bullet) {
        if (bullet == null) return ItemStack.f_41583_;
        try {
            // Not limited to recognised bullets: any entity class with a no-argument getWeapon
            // works.
            Method m = WEAPON_METHODS.computeIfAbsent(bullet.getClass(), c -> findMethod(c, "getWeapon"));
            if (m == null) return ItemStack.f_41583_;
            Object v = m.invoke(bullet);
            return v instanceof ItemStack stack ? stack : ItemStack.f_41583_;
        } catch (Throwable t) {
            return ItemStack.f_41583_;
        }
    }

    /** 按 (投射物+目标+通道) 防重：首次命中返回 true。 */
    public static boolean firstHit(Entity bullet, LivingEntity target, String channel) {
        // Null arguments count as a first hit every time, so no dedupe happens.
        if (bullet == null || target == null) return true;
        synchronized (FIRST_HITS) {
            Map<String, Set<UUID>> per = FIRST_HITS.computeIfAbsent(bullet, k -> new HashMap<>());
            // Set.add is true only on the first add; the same bullet hitting one target twice on
            // "fire" gives true then false, while "ice" still gives true.
            return per.computeIfAbsent(channel, k -> new HashSet<>()).add(target.m_20148_());
        }
    }

    private static ResourceLocation toResourceLocation(Object v) {
        if (v instanceof ResourceLocation rl) return rl;
        // An empty string gives null, and a malformed one makes the constructor throw, which is
        // also mapped to null.
        if (v instanceof String s && !s.isEmpty()) {
            try { return new ResourceLocation(s); } catch (Exception ignored) { return null; }
        }
        return null;
    }

    private static boolean isAssignable(Class<?> c, String className) {
        // Only superclasses are checked, not interfaces, and the name must match exactly.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            if (k.getName().equals(className)) return true;
        }
        return false;
    }

    private static Method findMethod(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                // getDeclaredMethod also finds private methods, and the declaration nearest the
                // subclass wins.
                Method m = k.getDeclaredMethod(name);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) { }
        }
        return null;
    }
}
