// Bukkit API stand-in: a connecting player, before it is let in.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AsyncPlayerPreLoginEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final String name;
	private final InetAddress address;
	private Result result = Result.ALLOWED;
	/**
	 * Null until disallow; Bukkit's starts as an empty string.
	 */
	private String kickMessage;

	/**
	 * Bukkit's enum also has KICK_FULL, KICK_BANNED and KICK_WHITELIST.
	 */
	public enum Result {
		ALLOWED, KICK_OTHER
	}

	public AsyncPlayerPreLoginEvent(String name, InetAddress address) {
		super(true);
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public InetAddress getAddress() {
		return address;
	}

	public Result getLoginResult() {
		return result;
	}

	public String getKickMessage() {
		return kickMessage;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.kickMessage = message;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
