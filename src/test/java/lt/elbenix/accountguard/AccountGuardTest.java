/*
 * Drives the plug-in end to end through Bukkit's Server. start clears the data files, seeds ip.yml
 * and loads the plug-in once for the whole class. Each test then feeds console lines through run,
 * which captures what the server prints. Results are checked in that captured text, in the YAML
 * files the plug-in writes, or through GuardManager and the Storage cache directly. All tests
 * share one plug-in instance, one data folder and the static ASN cache, and each test uses its own
 * player names.
 */
package lt.elbenix.accountguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lt.elbenix.accountguard.api.LoginEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.kronus.antibot.Storage;

/** The jobs of shared/jobs.md typed into the stand-in server's console, which loads the plug-in. */
class AccountGuardTest {

	/**
	 * Relative to the working directory, to match the data folder plugins/<plugin.yml name> that
	 * JavaPlugin uses.
	 */
	static final Path DATA = Path.of("plugins", "AccountGuard");

	@BeforeAll
	static void start() throws Exception {
		// Deleting first makes saveDefaultConfig copy config.yml afresh and makes asn.yml start
		// empty, so earlier runs leave nothing behind; a missing file is simply not deleted.
		for (String name : new String[] { "config.yml", "ip.yml", "asn.yml" })
			new File(DATA.toFile(), name).delete();
		Files.createDirectories(DATA);
		// Written before load so that onEnable reads it. stored is checked by
		// enableSavesConfigAndLoadsIpFile and old by loginFollowsTheLiveAddressList; each address
		// ends with a |.
		Files.writeString(DATA.resolve("ip.yml"), "stored: 192.0.2.1|\nold: 192.0.2.1|\n");
		Bukkit.getServer().load();
	}

	/** Runs console lines and gives what the server printed. */
	static String run(String... lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped because the server and its senders report everything with println.
		// UTF-8 keeps the Russian replies intact, and the finally restores the stream even when a
		// line throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			for (String line : lines)
				Bukkit.getServer().dispatch(line);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	static void expect(String part, String... lines) throws Exception {
		String out = run(lines);
		// The captured output is the failure message, so a failed check shows what the server
		// printed.
		assertTrue(out.contains(part), out);
	}

	static String file(String name) throws Exception {
		return Files.readString(DATA.resolve(name));
	}

	static InetAddress address(String address) throws Exception {
		return InetAddress.getByName(address);
	}

	@Test
	void enableSavesConfigAndLoadsIpFile() throws Exception {
		assertTrue(file("config.yml").contains("doesntmatch"));
		expect("192.0.2.1", "ag info stored");
	}

	@Test
	void agListsSubcommandsUnderVersion() throws Exception {
		expect("[CONSOLE] §2----------= §cAccountGuard 1.0", "ag");
	}

	@Test
	void addSetsThenUpdatesAndRefusesBadInput() throws Exception {
		// The first add creates the entry and the second, typed as ann, appends to it, so names
		// match regardless of case and are stored lower-case.
		expect("установлена", "ag add Ann 192.0.2.7");
		expect("обновлена", "ag add ann 198.51.100.4");
		assertTrue(file("ip.yml").contains("ann: 192.0.2.7|198.51.100.4|"));
		expect("уже имеет", "ag add ann 192.0.2.7");
		expect("не определён", "ag add ann 192.0.2.256");
		// A player holding only accountguard.general may not add for another name. For its own
		// name, the address must be the one it joined from, 192.0.2.20.
		expect("не можете", "join ada 192.0.2.20 accountguard.general", "as ada ag add ann 192.0.2.9");
		expect("(§e192.0.2.20§6) отличается", "as ada ag add ada 192.0.2.9");
	}

	@Test
	void removeDropsAddressesThenTheEntry() throws Exception {
		run("ag add rob 192.0.2.7", "ag add rob 192.0.2.8");
		// Removing one address drops just that address; removing the last one drops the whole
		// entry, and * drops every address at once.
		expect("не найден", "ag remove rob 192.0.2.9");
		expect("удалён", "ag remove rob 192.0.2.7");
		expect("снята", "ag remove rob 192.0.2.8");
		assertFalse(file("ip.yml").contains("rob"));
		expect("не имеет защиту", "ag remove rob *");
		expect("не можете", "join rex 192.0.2.21 accountguard.general", "as rex ag remove rob *");
		expect("удалена", "ag add rob 192.0.2.7", "ag add rob 192.0.2.8", "ag remove rob *");
		assertFalse(file("ip.yml").contains("rob"));
	}

	@Test
	void protectTogglesTheAsnBinding() throws Exception {
		expect("не найден", "ag protect pat");
		expect("установлена", "join pat 198.51.100.7", "ag protect pat");
		assertTrue(file("asn.yml").contains("pat#64497"));
		expect("снята", "ag protect pat");
		assertFalse(file("asn.yml").contains("pat#"));
	}

	@Test
	void infoJoinsAddressesOrSaysUnprotected() throws Exception {
		// Three addresses are joined with a comma and и before the last one. The trailing \n shows
		// that a single address gets no separator.
		expect("IPs: §e192.0.2.1, 192.0.2.2 и 192.0.2.3\n",
				"ag add ivy 192.0.2.1", "ag add ivy 192.0.2.2", "ag add ivy 192.0.2.3", "ag info ivy");
		expect("IPs: §e192.0.2.1\n", "ag add ian 192.0.2.1", "ag info ian");
		expect("не защищён", "ag info nobody");
	}

	@Test
	void searchFindsOnlinePlayersByAsnRegionOrCity() throws Exception {
		// search looks only at online players, so these three must join first. sid, on another
		// ASN, is left out of the 64496 result.
		run("join sam 192.0.2.30", "join sid 198.51.100.30", "join sol 203.0.113.200");
		String asn = run("ag search asn 64496");
		assertTrue(asn.contains("sam\n") && !asn.contains("sid"), asn);
		expect("sam\n", "ag search region МОСКОВСКАЯ");
		expect("sid\n", "ag search region minsk");
		// sol's city resolves to the fallback text, and the city search matches the fragment
		// определён inside it.
		expect("sol\n", "ag search city определён");
	}

	@Test
	void reloadRereadsIpFile() throws Exception {
		// The file is edited behind the plug-in's back. info misses rae until ag reload rereads
		// ip.yml, and the same reload picks up the new doesntmatch text used as the kick message.
		Files.writeString(DATA.resolve("ip.yml"), file("ip.yml") + "rae: 192.0.2.44|\n");
		expect("не защищён", "ag info rae");
		Files.writeString(DATA.resolve("config.yml"), "doesntmatch: edited\n");
		expect("192.0.2.44", "ag reload", "ag info rae");
		expect("rae kicked: edited", "join rae 192.0.2.45");
	}

	@Test
	void commandsNeedTheirPermissions() throws Exception {
		run("join pia 192.0.2.40");
		// Without its permission, every subcommand answers as if it did not exist.
		for (String command : new String[] { "add pia 192.0.2.40", "info pia", "search asn 1", "reload" })
			expect("Команда не существует", "as pia ag " + command);
		expect("Результат", "join pam 192.0.2.41 accountguard.search", "as pam ag search asn 64496");
	}

	@Test
	void loginFollowsTheLiveAddressList() throws Exception {
		// Main.doesntmatch is read here at run time, so the expected text is whatever config.yml
		// last held. liv may join only from a listed address, while old joins from anywhere once
		// its entry is removed.
		expect("liv kicked: " + Main.doesntmatch, "ag add liv 192.0.2.7", "join liv 198.51.100.9");
		expect("liv joined", "join liv 192.0.2.7");
		expect("old joined", "ag remove old *", "join old 198.51.100.9");
	}

	/** Another plug-in's listener. */
	public static class Logins implements Listener {
		final List<String> names = new ArrayList<>();

		@EventHandler
		public void onLogin(LoginEvent event) {
			names.add(event.getName());
		}
	}

	static List<String> logins(String... lines) throws Exception {
		Logins logins = new Logins();
		// An empty anonymous plug-in owns the extra listener, so unregisterAll removes only that
		// listener and the plug-in's own handlers stay.
		JavaPlugin other = new JavaPlugin() {
		};
		Bukkit.getServer().getPluginManager().registerEvents(logins, other);
		run(lines);
		HandlerList.unregisterAll(other);
		return logins.names;
	}

	@Test
	void loginFromListedAddressFiresLoginEvent() throws Exception {
		// Only the join from the listed address fires LoginEvent. The event carries the case typed
		// at join, Lea, although the entry was added as lea.
		assertEquals(List.of("Lea"), logins("ag add lea 192.0.2.7", "join Lea 192.0.2.7", "join Lea 192.0.2.8"));
	}

	@Test
	void reloadLeavesEachHandlerOnce() throws Exception {
		// Two reloads before the join must still yield one event, so a reload must not register
		// the listeners a second time.
		assertEquals(List.of("roy"), logins("ag add roy 192.0.2.7", "ag reload", "ag reload", "join roy 192.0.2.7"));
	}

	@Test
	void asnBoundAccountLogsInFromItsAsnOnly() throws Exception {
		run("join ace 192.0.2.8", "ag protect ace");
		expect("ace kicked: " + Main.doesntmatch, "join ace 198.51.100.8");
		expect("ace joined", "join ace 192.0.2.9");
	}

	@Test
	void guardManagerAnswersOtherPlugins() throws Exception {
		assertTrue(GuardManager.isAllowed(address("203.0.113.1"), address("198.51.100.1")));
		assertFalse(GuardManager.isAllowed(address("192.0.2.1"), address("198.51.100.1")));
		run("join abe 192.0.2.8", "ag protect abe");
		assertTrue(GuardManager.getProtectedByAsn().contains("abe"));
	}

	@Test
	void isIPAddressTakesDottedQuadsOnly() {
		// Leading zeros are accepted, but an octet above 255 is not.
		assertTrue(GuardManager.isIPAddress("001.2.3.255"));
		assertFalse(GuardManager.isIPAddress("1.2.3.256"));
	}

	@Test
	void regionAndCityFallBack() throws Exception {
		assertEquals("Московская область", GuardManager.getRegion(address("192.0.2.1")));
		assertEquals("Minsk", GuardManager.getCity(address("198.51.100.1")));
		// The region fallback carries a §c colour code; the city fallback does not.
		assertEquals("§cне определён", GuardManager.getRegion(address("203.0.113.1")));
		assertEquals("не определён", GuardManager.getCity(address("203.0.113.129")));
	}

	@Test
	void asnIsCachedAndFailureIsMinusOne() throws Exception {
		// A failed lookup gives -1 and is not cached. A cached value wins over the database, and a
		// fresh lookup is stored under the address text.
		assertEquals(-1, GuardManager.getASN(address("203.0.113.130")));
		assertFalse(Storage.geoASNCache.containsKey("203.0.113.130"));
		Storage.geoASNCache.put("203.0.113.131", 64511);
		assertEquals(64511, GuardManager.getASN(address("203.0.113.131")));
		assertEquals(64497, GuardManager.getASN(address("203.0.113.1")));
		assertEquals(64497, Storage.geoASNCache.get("203.0.113.1"));
	}
}
