// Stand-in for Forge's event bus: each event goes to every subscriber whose parameter type takes it.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> handler) { }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != isClass
                    || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            Object owner = isClass ? null : target;
            listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, owner, event)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass()), event -> consumer.accept((T) event)));
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in registration order, with none of Forge's priorities or generic-type
        // filtering.
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) listener.handler().accept(event);
        }
        // Always false, as nothing here can be cancelled; Forge returns true when a listener
        // cancels the event.
        return false;
    }

    private static void invoke(Method method, Object owner, Object event) {
        try {
            method.invoke(owner, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
