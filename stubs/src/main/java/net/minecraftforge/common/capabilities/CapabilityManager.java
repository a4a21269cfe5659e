// Stand-in for Forge 47: common.capabilities.CapabilityManager
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new ConcurrentHashMap<>();

    private CapabilityManager() { }

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) CAPS.computeIfAbsent(token.getType(), Capability::new);
    }

    static void register(Class<?> type) {
        CAPS.computeIfAbsent(type.getName(), Capability::new).markRegistered();
    }
}
