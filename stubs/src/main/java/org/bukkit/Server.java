// Stand-in for the Minecraft server (not rebuilt): loads the plug-in of the plugin.yml on the class path, then runs
// console lines: "ag [args]", "join <name> <address> [permission...]", "as <name> ag [args]" (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private JavaPlugin plugin;

	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println("[CONSOLE] " + message);
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Player getPlayerExact(String name) {
		// The lookup is case-sensitive; Bukkit's getPlayerExact ignores case.
		return players.get(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public JavaPlugin load() throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(
				getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		return plugin;
	}

	public void dispatch(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join") && words.length >= 3) {
			join(words[1], InetAddress.getByName(words[2]), Set.of(Arrays.copyOfRange(words, 3, words.length)));
		} else if (words[0].equals("as") && words.length >= 3) {
			Player player = players.get(words[1]);
			if (player == null)
				System.out.println(words[1] + " is not online");
			else
				command(player, Arrays.copyOfRange(words, 2, words.length));
		} else
			command(console, words);
	}

	private void command(CommandSender sender, String[] words) {
		Command command = plugin.getCommand(words[0]);
		if (command == null)
			System.out.println("Unknown command: " + words[0]);
		else
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	private void join(String name, InetAddress address, Set<String> permissions) {
		// Only this pre-login event is fired. A Bukkit server goes on to fire PlayerLoginEvent and
		// PlayerJoinEvent, which no listener receives here.
		AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, address);
		pluginManager.callEvent(event);
		if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
			players.put(name, new Player(name, new InetSocketAddress(address, 0), permissions));
			System.out.println(name + " joined");
		} else
			System.out.println(name + " kicked: " + event.getKickMessage());
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		Server server = Bukkit.getServer();
		server.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank())
				continue;
			try {
				server.dispatch(line);
			} catch (Exception e) {
				System.out.println("Error in '" + line.trim() + "': " + e);
			}
		}
	}
}
