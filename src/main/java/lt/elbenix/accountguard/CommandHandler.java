/*
 * Handles the /ag command by dispatching on the first argument and the argument count to help,
 * add, remove, protect, info, search or reload. Account names are lowercased before they reach
 * GuardManager, which holds the IP and ASN protection data. Each subcommand is gated by an
 * "accountguard."-prefixed permission through checkPermission. A sender may act on its own account
 * with "general", and on other accounts only with "general.others". Any mismatch of subcommand,
 * argument count or permission falls through to a single "does not exist or no access" message.
 */
package lt.elbenix.accountguard;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class CommandHandler implements CommandExecutor {
	
	/**
	 * Used to read the plugin version for the help header and, on reload, the config, data folder
	 * and listener registration.
	 */
	Main plugin;
	public CommandHandler(Main plugin) {
        this.plugin = plugin;
    }
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// With no arguments the help listing is printed whatever the sender's permissions.
		if (args.length == 0) {
			sender.sendMessage("§2----------= §cAccountGuard " + plugin.getDescription().getVersion() + " §2=----------");
			sender.sendMessage(" §b/ag §6- §eВывести список подкоманд");
			sender.sendMessage(" §b/ag add §3<аккаунт> <IP-адрес> §6- §eДобавить IP-адрес для аккаунта");
			sender.sendMessage(" §b/ag remove §3<аккаунт> <IP-адрес> §6- §eУдалить IP-адрес для аккаунта");
			sender.sendMessage(" §b/ag protect §3<аккаунт> §6- §eЗащитить аккаунт от смены ASN");
			sender.sendMessage(" §b/ag info §3<аккаунт> §6- §eОтобразить информацию о защите аккаунта");
			sender.sendMessage(" §b/ag search §3<ASN/регион/город> <признак> §6- §eНайти игроков по признакам");
			sender.sendMessage(" §b/ag reload §6- §eПерезагрузить плагин");
			return true;
		}
		// The add branch rejects text that is not a dotted IPv4 address and rejects duplicates
		// before appending, so each stored list holds unique addresses in the order they were
		// added.
		if ((args.length == 3) && (args[0].equalsIgnoreCase("add") && checkPermission(sender, "general"))) {
			String account = args[1].toLowerCase();
			String ip = args[2];
			if ((!sender.getName().equalsIgnoreCase(account) && !checkPermission(sender, "general.others"))) {
				sender.sendMessage("§cВы не можете применять данное действие к этому аккаунту.");
				return true;
			}
			if (!GuardManager.isIPAddress(ip)) {
				sender.sendMessage("§cIP-адрес не определён.");
				return true;
			}
			if(GuardManager.getIPs(account).contains(ip)) {
				sender.sendMessage("§cАккаунт уже имеет указанный IP-адрес.");
				return true;
			}
			GuardManager.addIP(account, ip);
			// Only a player protecting their own account is warned when the entered IP differs
			// from the address they are connected from; console senders skip this check.
			if ((sender.getName().equalsIgnoreCase(account) && ((sender instanceof Player)))) {
				String addr = ((Player) sender).getAddress().getAddress().getHostAddress();
				if (!addr.equals(ip))
					sender.sendMessage("§7<§c§l!§7> §6Предупреждение: Ваш текущий IP-адрес (§e"+addr+"§6) отличается от введённого.");
			}
			// The size is read after addIP, so 1 means this was the first address (protection
			// newly set) and anything larger means an existing list was extended.
			if (GuardManager.getIPs(account).size() > 1) {
				sender.sendMessage("§2Защита аккаунта успешно обновлена.");
			} else
				sender.sendMessage("§2Защита для указанного аккаунта установлена.");
		} else if ((args.length == 3)
				&& (args[0].equalsIgnoreCase("remove") && checkPermission(sender, "general"))) {
			String account = args[1].toLowerCase();
			if (!(sender.getName().equalsIgnoreCase(account) || checkPermission(sender, "general.others"))) {
				sender.sendMessage("§cВы не можете применять данное действие этому аккаунту.");
				return true;
			}
			if (!GuardManager.isProtectedByIp(account)) {
				sender.sendMessage("§cУказанный аккаунт не имеет защиту.");
				return true;
			}
			if (args.length == 3) {
				String ip = args[2];
				// "*" drops the whole IP entry at once instead of checking a single address.
				if (ip.equals("*")) {
					GuardManager.removeAccount(account);
					sender.sendMessage("§eЗащита аккаунт успешно удалена.");
					return true;
				}
				if (!GuardManager.getIPs(account).contains(ip)) {
					sender.sendMessage("§cIP-адрес не найден в списке у данного аккаунта.");
					return true;
				}
				// Removing the last address deletes the account key instead of storing an empty
				// list, so isProtectedByIp becomes false.
				if (GuardManager.getIPs(account).size() > 1) {
					GuardManager.removeIP(account, ip);
					sender.sendMessage("§eIP-адрес удалён из списка доверенных для указанного аккаунта.");
				} else {
					GuardManager.removeAccount(account);
					sender.sendMessage("§eЗащита аккаунта снята для указанного аккаунта.");
				}
			}
		} else if ((args.length == 2)
				&& (args[0].equalsIgnoreCase("protect") && checkPermission(sender, "general"))) {
			String account = args[1].toLowerCase();
			if (((!sender.getName().equalsIgnoreCase(account)) && (!checkPermission(sender, "general.others")))) {
				sender.sendMessage("§cВы не можете применять данное действие к этому аккаунту.");
				return true;
			}
			// protect works as a toggle: an account that already has an ASN entry loses it,
			// otherwise the ASN of the named player's current connection is recorded.
			if (GuardManager.isProtectedByAsn(account)) {
				GuardManager.removeAsnProtection(account);
				sender.sendMessage("§eЗащита аккаунта успешно снята.");
			} else {
				// The lookup uses the original argument rather than the lowercased account and
				// needs an exact online name.
				Player p = Bukkit.getPlayerExact(args[1]);
				if((p == null) && (!GuardManager.isProtectedByAsn(account))) {
					sender.sendMessage("§cИгрок с указанным ником не найден на сервере.");
					return true;
				}
				GuardManager.addAsnProtection(account, GuardManager.getASN(p.getAddress().getAddress()));
				sender.sendMessage("§2Защита аккаунта успешно установлена.");
			}
		} else if ((args.length == 2)
				&& (args[0].equalsIgnoreCase("info") && checkPermission(sender, "general"))) {
			String account = args[1].toLowerCase();
			// Joins addresses with ", " and puts " и " before the last one. size starts at 1 and
			// grows after each address. With three IPs a, b, c: after a size is 2 (< 3, comma),
			// after b it is 3 (== 3, " и "), and after c it is 4 (nothing), giving "a, b и c".
			if (GuardManager.isProtectedByIp(account)) {
				int size = 1;
				StringBuilder stb = new StringBuilder();
				stb.append("§e");
				for(String addr: GuardManager.getIPs(account)) {
					stb.append(addr);
					size++;
					if(GuardManager.getIPs(account).size() > size) stb.append(", ");
					else if(GuardManager.getIPs(account).size() == size) stb.append(" и ");
				}
				sender.sendMessage("§2Аккаунт защищён. IPs: " + stb.toString());
				return true;
			}
			sender.sendMessage("§cУказанный аккаунт не защищён.");
		} else if ((args.length == 3)
				&& (args[0].equalsIgnoreCase("search") && checkPermission(sender, "search"))) {
			StringBuilder stb = new StringBuilder();
			// The ASN value is parsed up front so that the per-player comparison below cannot
			// throw a NumberFormatException.
			if(args[1].equalsIgnoreCase("asn")) {
				try {
					Integer.valueOf(args[2]);
				} catch (NumberFormatException e) {
					sender.sendMessage("§cASN должен быть числом.");
					return true;
				}
			}
			// Only online players are scanned. Region and city use case-insensitive substring
			// matching, so "mosc" matches "Moscow". An unknown criterion leaves the result empty.
			for (Player p : Bukkit.getOnlinePlayers()) {
				if(args[1].equalsIgnoreCase("asn")) {
					// Unboxing makes this a numeric comparison.
					if(GuardManager.getASN(p.getAddress().getAddress()) == Integer.valueOf(args[2])) {
						stb.append(p.getName()+"\n");
					}
				} else if(args[1].equalsIgnoreCase("region")) {
					if(GuardManager.getRegion(p.getAddress().getAddress()).toLowerCase().contains(args[2].toLowerCase())) {
						stb.append(p.getName()+"\n");
					}
				} else if(args[1].equalsIgnoreCase("city")) {
					if(GuardManager.getCity(p.getAddress().getAddress()).toLowerCase().contains(args[2].toLowerCase())) {
						stb.append(p.getName()+"\n");
					}
				}
			}
			sender.sendMessage("Результат:\n"+stb);
			return true;
		} else if ((args.length == 1)
				&& (args[0].equalsIgnoreCase("reload") && checkPermission(sender, "reload"))) {
			// Reload reloads the main config and re-reads ip.yml from the data folder. The later
			// unregisterAll removes every listener of the plugin, and the registerListener call
			// after it leaves the listeners active.
			plugin.registerCommands();
			plugin.registerListener();
			plugin.reloadConfig();
			plugin.ipFile = new File(plugin.getDataFolder(), "ip.yml");
			plugin.confIPs = YamlConfiguration.loadConfiguration(plugin.ipFile);
			HandlerList.unregisterAll(plugin);
			plugin.registerListener();
			sender.sendMessage("§2Плагин успешно перезагружен.");
		} else {
			sender.sendMessage("§c[AccountGuard] §6Команда не существует, или Вы не имеете к ней доступа.");
		}
		return true;
	}
	
	/**
	 * The name is prefixed, so "search" checks "accountguard.search".
	 */
	public boolean checkPermission(CommandSender sender, String permission) {
		if(sender.hasPermission("accountguard." + permission)) return true;
		else return false;
	}

}
