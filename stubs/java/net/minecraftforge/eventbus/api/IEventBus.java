// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event bus. A registered class has its static {@link SubscribeEvent} methods called with every
 * posted event of their parameter type (or a subtype), in registration order.
 */
public class IEventBus {

    private final List<Method> handlers = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        if (!(target instanceof Class<?> type)) {
            throw new IllegalArgumentException("The stand-in bus only takes classes with static handlers");
        }
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])
                    && handlers.stream().noneMatch(method::equals)) {
                method.setAccessible(true);
                handlers.add(method);
            }
        }
    }

    /** Calls every handler of the event's type; a handler's exception is thrown on, as Forge does. */
    public boolean post(Event event) {
        for (Method method : handlers) {
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }
}
