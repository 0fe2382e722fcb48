// Bukkit API stand-in: an event, which each subclass gives a HandlerList. The stand-in server calls every event on
// the console's thread, so whether it is asynchronous changes nothing here.
package org.bukkit.event;

public abstract class Event {

	public Event(boolean isAsync) {
	}

	public abstract HandlerList getHandlers();
}
