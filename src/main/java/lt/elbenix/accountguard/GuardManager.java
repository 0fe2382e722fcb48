/*
 * Stores and queries two kinds of account protection and looks up network data for addresses. IP
 * protection lives in the plugin's confIPs as one string per account in the form "ip|ip|", and
 * each change is saved immediately. ASN protection is a list of "account#asn" strings held in
 * protectedList, read from confASN's "protected" key when the class loads and written back after
 * each change. getASN, getRegion and getCity query GeoIP2 database readers held by Storage, and
 * ASN results are cached by host address.
 */
package lt.elbenix.accountguard;

import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.CityResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.kronus.antibot.Storage;

public class GuardManager {

	/**
	 * Read once at class initialisation, so Main.plugin and its confASN must be ready before
	 * GuardManager is first used. After that the list is modified in place and copied back into
	 * confASN.
	 */
	static List<String> protectedList = Main.plugin.confASN.getStringList("protected");

	public GuardManager(Main plugin) {
	}

	public static void addIP(String account, String ip) {
		if (!Main.plugin.confIPs.contains(account)) {
			Main.plugin.confIPs.set(account, ip + "|");
		} else
			Main.plugin.confIPs.set(account, Main.plugin.confIPs.getString(account) + ip + "|");
		Main.plugin.save(Main.DatabaseType.IP);
	}

	public static void addAsnProtection(String account, int asn) {
		protectedList.add(account + "#" + asn);
		Main.plugin.confASN.set("protected", protectedList);
		Main.plugin.save(Main.DatabaseType.ASN);
	}

	public static void removeAsnProtection(String account) {
		// Finds the stored ASN so the exact "account#asn" string can be removed. If several
		// entries match, the ASN of the last one is used.
		String asn = null;
		for (String line : protectedList) {
			if (line.split("#")[0].equals(account)) {
				asn = line.split("#")[1];
			}
		}
		protectedList.remove(account + "#" + asn);
		Main.plugin.confASN.set("protected", protectedList);
		Main.plugin.save(Main.DatabaseType.ASN);
	}

	public static void removeAccount(String account) {
		// Setting the value to null removes the key, which makes isProtectedByIp return false.
		Main.plugin.confIPs.set(account, null);
		Main.plugin.save(Main.DatabaseType.IP);
	}

	public static void removeIP(String account, String ip) {
		// Rebuild the "ip|ip|" list so only the exact entry is removed
		List<String> ips = getIPs(account);
		ips.remove(ip);
		StringBuilder sb = new StringBuilder();
		for (String s : ips) {
			sb.append(s).append("|");
		}
		// If only one address was present this stores an empty string; CommandHandler calls
		// removeAccount in that case instead.
		Main.plugin.confIPs.set(account, sb.toString());
		Main.plugin.save(Main.DatabaseType.IP);
	}

	public static boolean isProtectedByIp(String account) {
		return Main.plugin.confIPs.isSet(account);
	}

	public static List<String> getIPs(String account) {
		List<String> list = new ArrayList<>();
		if (Main.plugin.confIPs.getString(account) == null) {
			return list;
		}
		// split drops the trailing empty piece after the final "|", so "a|b|" yields [a, b].
		for (String ip : Main.plugin.confIPs.getString(account).split("\\|")) {
			list.add(ip);
		}
		return list;
	}

	public static boolean isProtectedByAsn(String account) {
		for (String line : protectedList) {
			if (line.split("#")[0].equals(account))
				return true;
		}
		return false;
	}

	public static List<String> getProtectedByAsn() {
		List<String> list = new ArrayList<String>();
		for (String acc : protectedList) {
			list.add(acc.split("#")[0]);
		}
		return list;
	}
	
	/**
	 * Accepts a dotted-quad IPv4 address with each octet from 0 to 255, allowing leading zeros
	 * such as "01". IPv6 text does not match.
	 */
	private static final Pattern PATTERN = Pattern.compile(
	        "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
	
	public static boolean isIPAddress(String ip) {
        return PATTERN.matcher(ip).matches();
    }

	public static boolean isAllowed(InetAddress lastLoginIp, InetAddress newIP) {
		// Two addresses count as allowed when their autonomous system numbers are equal.
		if (GuardManager.getASN(lastLoginIp) == GuardManager.getASN(newIP)) return true;
		else
			return false;
	}

	public static int getASN(InetAddress addr) {
		// -1 marks a failed lookup and is never cached, so failed addresses are looked up again on
		// the next call.
		int asn = -1;
		if (Storage.geoASNCache.containsKey(addr.getHostAddress())) {
			asn = (int) Storage.geoASNCache.get(addr.getHostAddress());
		} else {
			try {
				asn = Storage.geoASNDBReader.asn(addr).getAutonomousSystemNumber();
			} catch (IOException | GeoIp2Exception e) {
				asn = -1;
			}
		}
		if (asn != -1)
			Storage.geoASNCache.put(addr.getHostAddress(), asn);
		return asn;
	}

	public static String getRegion(InetAddress addr) {
		CityResponse cr;
		String region;
		try {
			cr = Storage.geoCityDBReader.city(addr);
		} catch (IOException | GeoIp2Exception | NullPointerException e1) {
			return "не определён";
		}
		// Prefers the Russian name of the broadest subdivision, then its default name, then a red
		// "не определён". A lookup failure returns the same text without the colour code.
		if (cr.getLeastSpecificSubdivision().getNames().get("ru") == null) {
			if (cr.getLeastSpecificSubdivision().getName() == null) {
				region = "§cне определён";
			} else
				region = cr.getLeastSpecificSubdivision().getName();
		} else
			region = cr.getLeastSpecificSubdivision().getNames().get("ru");
		return region;
	}

	public static String getCity(InetAddress addr) {
		CityResponse cr;
		String city;
		try {
			cr = Storage.geoCityDBReader.city(addr);
		} catch (IOException | GeoIp2Exception | NullPointerException e1) {
			return "не определён";
		}
		// Uses the same fallback order as getRegion: the Russian city name, then the default name,
		// then the red marker.
		if (cr.getCity().getNames().get("ru") == null) {
			if (cr.getCity().getName() == null) {
				city = "§cне определён";
			} else
				city = cr.getCity().getName();
		} else
			city = cr.getCity().getNames().get("ru");
		return city;
	}
}
