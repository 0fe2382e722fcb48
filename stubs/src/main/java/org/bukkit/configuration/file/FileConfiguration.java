// Bukkit API stand-in: a configuration of top-level keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
	protected final Map<String, Object> values = new LinkedHashMap<>();

	public boolean contains(String path) {
		return values.containsKey(path);
	}

	public boolean isSet(String path) {
		return values.get(path) != null;
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		// Every item becomes String.valueOf, null included. Bukkit keeps only strings and
		// primitive wrappers and skips the rest.
		if (values.get(path) instanceof List<?> items)
			items.forEach(item -> list.add(String.valueOf(item)));
		return list;
	}

	public void set(String path, Object value) {
		if (value == null)
			values.remove(path);
		else
			values.put(path, value);
	}

	public abstract void save(File file) throws IOException;
}
