// Stand-in for Forge 47: common.capabilities.CapabilityToken (created as `new CapabilityToken<Type>(){}`)
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    /** The class name of T, read from the anonymous subclass's generic superclass. */
    protected final String getType() {
        if (getClass().getGenericSuperclass() instanceof ParameterizedType pt) {
            Type arg = pt.getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType p) arg = p.getRawType();
            if (arg instanceof Class<?> c) return c.getName();
        }
        throw new IllegalStateException("CapabilityToken must be created as new CapabilityToken<Type>(){}: " + getClass().getName());
    }
}
