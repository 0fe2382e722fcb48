// Bukkit API stand-in: handlers run from the first of these to the last.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, NORMAL
}
