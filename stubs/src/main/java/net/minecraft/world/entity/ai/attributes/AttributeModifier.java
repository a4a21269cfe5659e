// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.attributes.AttributeModifier
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/**
 * Only getOperation and getAmount exist here, whereas Minecraft also offers getId and getName.
 */
public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** getOperation */
    public Operation m_22217_() { return operation; }
    /** getAmount */
    public double m_22218_() { return amount; }

    @Override public String toString() {
        return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}";
    }
}
