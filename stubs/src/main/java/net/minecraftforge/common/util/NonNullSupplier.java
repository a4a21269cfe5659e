// Stand-in for Forge 47: common.util.NonNullSupplier
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
