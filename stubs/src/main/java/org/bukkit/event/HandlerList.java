// Bukkit API stand-in: the handlers of one event class, in priority order.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.java.JavaPlugin;

public class HandlerList {
	private static final List<HandlerList> allLists = new CopyOnWriteArrayList<>();
	private final List<Handler> handlers = new CopyOnWriteArrayList<>();

	private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	public HandlerList() {
		allLists.add(this);
	}

	public synchronized void register(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
		handlers.add(new Handler(plugin, listener, method, priority));
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	public void call(Event event) {
		for (Handler handler : handlers) {
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (ReflectiveOperationException e) {
				// A handler's exception stops the call and reaches the caller; Bukkit logs it and
				// goes on to the next handler.
				throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
			}
		}
	}

	public static void unregisterAll(JavaPlugin plugin) {
		for (HandlerList list : allLists)
			list.handlers.removeIf(handler -> handler.plugin() == plugin);
	}
}
