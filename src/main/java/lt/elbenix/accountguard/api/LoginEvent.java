package lt.elbenix.accountguard.api;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when an account logs in from one of its trusted addresses. It is called on the asynchronous
 * pre-login thread, so it is an asynchronous event.
 */
public class LoginEvent extends Event {

	private static final HandlerList handlers = new HandlerList();
	private final String name;

	public LoginEvent(String name) {
		super(true);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
