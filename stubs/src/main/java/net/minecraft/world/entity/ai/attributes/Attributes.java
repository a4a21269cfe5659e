// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.attributes.Attributes (the vanilla attributes used here)
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes {
    // stand-in helper: vanilla attributes by id; BuiltInRegistries registers them
    public static final Map<String, Attribute> VANILLA = new LinkedHashMap<>();

    /** MAX_HEALTH */
    public static final Attribute f_22276_ = vanilla("generic.max_health", new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0));
    /** ATTACK_DAMAGE */
    public static final Attribute f_22281_ = vanilla("generic.attack_damage", new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0));
    /** ARMOR */
    public static final Attribute f_22284_ = vanilla("generic.armor", new RangedAttribute("attribute.name.generic.armor", 0.0, 0.0, 30.0));

    private static Attribute vanilla(String id, Attribute attribute) {
        VANILLA.put(id, attribute);
        return attribute;
    }
}
