// Stand-in for Forge 47: common.util.NonNullConsumer
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
