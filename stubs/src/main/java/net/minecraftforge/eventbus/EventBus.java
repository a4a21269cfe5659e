// Stand-in for Forge 47: the event bus behind IEventBus (BusBuilder's product)
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventBus implements IEventBus {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandIn|EventBus");

    private final String name;
    /** Sorted by priority, HIGHEST first; equal priorities keep registration order. */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) { this.name = name; }

    @Override
    public void register(Object target) {
        // Registering the same target twice adds its listeners twice; Forge skips a target it
        // already holds.
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        Set<String> seen = new HashSet<>();
        int count = 0;
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
                if (ann == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (!seen.add(m.getName() + Arrays.toString(m.getParameterTypes()))) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
                }
                m.setAccessible(true);
                Object receiver = statics ? null : target;
                add(new Listener(ann.priority(), ann.receiveCanceled(), params[0],
                        genericFilter(m.getGenericParameterTypes()[0]), event -> invoke(m, receiver, event), null));
                count++;
            }
        }
        if (count == 0) LOGGER.warn("[{}] {} has no {} @SubscribeEvent methods", name, cls.getName(), statics ? "static" : "instance");
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // Forge resolves the event type from the consumer's generic signature when it is added;
        // here deliver finds it by calling the consumer with each new event class and caching
        // whether that call failed with a ClassCastException at entry, so the first event of each
        // class reaches the listener through that trial call.
        Consumer<Event> c = (Consumer<Event>) consumer;
        add(new Listener(priority, false, null, null, c, c));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, eventType, null, (Consumer<Event>) consumer, null));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            try {
                l.deliver(event);
            } catch (RuntimeException | Error e) {
                LOGGER.error("[{}] listener failed on {}", name, event.getClass().getName(), e);
                throw e;
            }
        }
        return event.isCanceled();
    }

    private synchronized void add(Listener l) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        listeners.add(i, l);
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AttachCapabilitiesEvent<Entity> -> Entity; wildcards and non-generic parameters -> no filter. */
    private static Type genericFilter(Type param) {
        if (!(param instanceof ParameterizedType pt)) return null;
        if (!(pt.getRawType() instanceof Class<?> raw) || !GenericEvent.class.isAssignableFrom(raw)) return null;
        Type arg = pt.getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType p) return p.getRawType();
        return arg instanceof Class<?> ? arg : null;
    }

    /** Only called from {@link Listener#deliver}, so a cast failing at the listener's entry shows this frame on top. */
    private static void probe(Consumer<Event> consumer, Event event) {
        consumer.accept(event);
    }

    /**
     * The listener's erased accept(Object) casts the event to its own parameter type before its body runs.
     * A ClassCastException for the event's class whose top frame is that cast (a lambda's frame is hidden, so
     * {@link #probe} is on top; a plain class shows its bridge accept frame right above probe) means the
     * listener takes another event type.
     */
    private static boolean castAtEntry(ClassCastException e, Consumer<Event> consumer, Event event) {
        StackTraceElement[] st = e.getStackTrace();
        if (st.length == 0) return true; // JIT's preallocated exception: no frames to tell by
        String msg = e.getMessage();
        if (msg != null && !msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) return false;
        int i = st[0].getClassName().equals(consumer.getClass().getName()) ? 1 : 0;
        return st.length > i && st[i].getClassName().equals(EventBus.class.getName()) && st[i].getMethodName().equals("probe");
    }

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> eventType;          // null: found by probing (addListener(Consumer))
        final Type genericFilter;
        final Consumer<Event> invoker;
        final Consumer<Event> probed;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Type genericFilter,
                 Consumer<Event> invoker, Consumer<Event> probed) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.eventType = eventType;
            this.genericFilter = genericFilter;
            this.invoker = invoker;
            this.probed = probed;
        }

        void deliver(Event event) {
            if (eventType != null) {
                if (eventType.isInstance(event) && genericMatches(event)) invoker.accept(event);
                return;
            }
            Boolean known = accepts.get(event.getClass());
            if (known == Boolean.FALSE) return;
            if (known == Boolean.TRUE) { invoker.accept(event); return; }
            try {
                probe(probed, event);
                accepts.put(event.getClass(), Boolean.TRUE);
            } catch (ClassCastException e) {
                boolean other = castAtEntry(e, probed, event);
                accepts.put(event.getClass(), !other);
                if (!other) throw e;
            } catch (RuntimeException | Error e) {
                accepts.put(event.getClass(), Boolean.TRUE);
                throw e;
            }
        }

        private boolean genericMatches(Event event) {
            if (genericFilter == null || !(event instanceof GenericEvent<?> ge)) return true;
            Type t = ge.getGenericType();
            // Forge matches the generic type exactly; here a listener for a class also gets events
            // whose generic type is a subclass of it.
            if (genericFilter instanceof Class<?> f && t instanceof Class<?> c) return f.isAssignableFrom(c);
            return genericFilter.equals(t);
        }
    }
}
