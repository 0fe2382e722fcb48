/*
 * Starts the plug-in on enable. It copies and loads config.yml, caching its doesntmatch text in a
 * static field on every reload, and opens the ip.yml and asn.yml stores. It then registers the ag
 * command and two listeners. save writes back whichever store the DatabaseType names.
 */
package lt.elbenix.accountguard;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	public static Main plugin;
	/** The login refusal message of config.yml. */
	public static String doesntmatch;
	public File ipFile;
	public FileConfiguration confIPs;
	public FileConfiguration confASN;

	public enum DatabaseType {
		IP, ASN
	}

	@Override
	public void onEnable() {
		plugin = this;
		saveDefaultConfig();
		// The override below sets doesntmatch. saveDefaultConfig has to run before it so that a
		// fresh data folder has a config.yml to read.
		reloadConfig();
		ipFile = new File(getDataFolder(), "ip.yml");
		confIPs = YamlConfiguration.loadConfiguration(ipFile);
		confASN = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "asn.yml"));
		registerCommands();
		registerListener();
	}

	@Override
	public void reloadConfig() {
		super.reloadConfig();
		doesntmatch = getConfig().getString("doesntmatch");
	}

	public void save(DatabaseType type) {
		try {
			if (type == DatabaseType.IP)
				confIPs.save(ipFile);
			else
				confASN.save(new File(getDataFolder(), "asn.yml"));
		} catch (IOException e) {
			// A failed write is rethrown unchecked, so the caller sees it instead of losing the
			// change quietly.
			throw new UncheckedIOException(e);
		}
	}

	public void registerCommands() {
		getCommand("ag").setExecutor(new CommandHandler(this));
	}

	public void registerListener() {
		getServer().getPluginManager().registerEvents(new PlayerPreLoginEvent(this), this);
		getServer().getPluginManager().registerEvents(new Mode1Listener(this), this);
	}
}
