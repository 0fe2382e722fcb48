// Stand-in for the anti-bot plug-in's Storage (that plug-in cannot be had): the GeoIP readers and ASN cache that
// AccountGuard uses, on the two small databases of stubs/geoip (made by its make.pl).
package ru.kronus.antibot;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.maxmind.geoip2.DatabaseReader;

public class Storage {
	public static Map<String, Integer> geoASNCache = new ConcurrentHashMap<>();
	public static DatabaseReader geoASNDBReader = open("asn.mmdb");
	public static DatabaseReader geoCityDBReader = open("city.mmdb");

	private static DatabaseReader open(String name) {
		try {
			return new DatabaseReader.Builder(Storage.class.getResourceAsStream("/" + name)).build();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
