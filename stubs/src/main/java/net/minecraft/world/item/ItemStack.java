// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ItemStack (item + count + NBT tag)
package net.minecraft.world.item;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.AIR || count <= 0; }
    /** getItem (air when empty) */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** getTag (may be null) / hasTag / getOrCreateTag / setTag */
    public CompoundTag m_41783_() { return tag; }
    /**
     * Unlike the game, a tag that exists but holds no entries still counts as a tag here.
     */
    public boolean m_41782_() { return tag != null && !m_41619_(); }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    public void m_41751_(CompoundTag tag) { if (this != f_41583_) this.tag = tag; }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (!m_41784_().m_128425_(key, 10)) tag.m_128365_(key, new CompoundTag());
        return tag.m_128469_(key);
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** of: reads {id, Count, tag} */
    public static ItemStack m_41712_(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.m_135820_(nbt.m_128461_("id"));
        Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null || item == Items.AIR) return f_41583_;
        ItemStack stack = new ItemStack(item, nbt.m_128445_("Count"));
        if (nbt.m_128425_("tag", 10)) stack.tag = nbt.m_128469_("tag").m_6426_();
        return stack;
    }

    /** save: writes {id, Count, tag} */
    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        nbt.m_128344_("Count", (byte) count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        return nbt;
    }

    /** getAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return m_41619_() ? ImmutableMultimap.of() : item.getAttributeModifiers(slot, this);
    }

    // ---- name ----

    /** getHoverName: the custom name (tag display.Name, a JSON text) or the item's name */
    public Component m_41786_() {
        if (tag != null && tag.m_128469_("display").m_128425_("Name", 8)) {
            Component custom = parseName(tag.m_128469_("display").m_128461_("Name"));
            if (custom != null) return custom;
        }
        return m_41720_().m_7626_(this);
    }

    /** setHoverName (null removes the custom name) */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41698_("display");
        if (name == null) {
            display.m_128473_("Name");
        } else {
            // Only the plain text of the name is stored, so a translated or styled name loses its
            // key and style, unlike the game, which saves the full component as JSON.
            JsonObject json = new JsonObject();
            json.addProperty("text", name.getString());
            display.m_128359_("Name", json.toString());
        }
        return this;
    }

    /**
     * Only a string, "text" or "translate" is read and any style is dropped, and bad JSON leaves
     * the stored name in place, unlike the game, which removes it.
     */
    private static Component parseName(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
            JsonObject o = e.getAsJsonObject();
            if (o.has("text")) return Component.m_237113_(o.get("text").getAsString());
            if (o.has("translate")) return Component.m_237115_(o.get("translate").getAsString());
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    // ---- food and durability ----

    /** isEdible */
    public boolean m_41614_() { return m_41720_().m_41472_(); }
    /** isDamageableItem */
    public boolean m_41763_() { return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    /** isDamaged */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }

    // ---- tooltip ----

    /** getTooltipLines: name, main-hand attack damage, then ItemTooltipEvent */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        for (AttributeModifier mod : m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            // A fixed 1.0 is added to every attack damage modifier, whatever the player or
            // modifier id, so the iron sword's 5 shows as " 6 Attack Damage". The game adds the
            // player's base value and enchantment bonus only to the base modifier.
            lines.add(Component.m_237113_(" " + format.format(1.0 + mod.m_22218_()) + " Attack Damage"));
        }
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
