// Bukkit API stand-in: an online player; its messages go to the console.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final InetSocketAddress address;
	private final Set<String> permissions;

	public Player(String name, InetSocketAddress address, Set<String> permissions) {
		this.name = name;
		this.address = address;
		this.permissions = permissions;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only the names given at join count; Bukkit also grants by op status and permission
		// defaults.
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
