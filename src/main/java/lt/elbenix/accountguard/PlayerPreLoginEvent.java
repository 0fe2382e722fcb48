/*
 * Rejects a pre-login when the lowercased player name has stored addresses in the plugin's IP
 * config and the connecting address is not among them, or when the name is ASN-protected and its
 * name#ASN pair is not in the protected list; either failure disallows with the same message.
 */
package lt.elbenix.accountguard;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class PlayerPreLoginEvent implements Listener {
	
	public static File ipFile = new File("plugins/AccountGuard", "ip.yml");
	public static FileConfiguration ip = YamlConfiguration.loadConfiguration(ipFile);
	
	public PlayerPreLoginEvent(Main instance) {}
	
	@EventHandler
    public void joinWhitelist(AsyncPlayerPreLoginEvent e) {
		if(Main.plugin.confIPs.contains(e.getName().toLowerCase())) {
			// The stored value is one string that may hold several addresses.
			if(!containsAddress(Main.plugin.confIPs.getString(e.getName().toLowerCase()), e.getAddress().getHostAddress())) {
				e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Main.doesntmatch);
			}
		}
		// An ASN-bound account logs in only from its bound ASN.
		if(GuardManager.isProtectedByAsn(e.getName().toLowerCase())
				&& !GuardManager.protectedList.contains(e.getName().toLowerCase() + "#" + GuardManager.getASN(e.getAddress()))) {
			e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Main.doesntmatch);
		}
	}
	
	/**
	 * A null stored value returns false, so the caller disallows the login.
	 */
	private static boolean containsAddress(String stored, String address) {
		if(stored == null) {
			return false;
		}
		for(String entry : stored.split("[^0-9A-Za-z.:%]+")) {
			if(entry.equalsIgnoreCase(address)) {
				return true;
			}
		}
		return false;
	}
}
