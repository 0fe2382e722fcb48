// Bukkit API stand-in: registers listeners and calls events.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public methods register; Bukkit also takes the listener class's own non-public
		// handlers.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler == null || method.getParameterCount() != 1)
				continue;
			try {
				HandlerList list = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
				list.register(plugin, listener, method, handler.priority());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(method + " takes no event with a HandlerList", e);
			}
		}
	}

	public void callEvent(Event event) {
		event.getHandlers().call(event);
	}
}
