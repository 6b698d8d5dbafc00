/*
 * Holds a YAML configuration in memory as a tree of nested maps. load fills the tree from the file
 * or, while the file does not exist, from the bundled resource; setIfAbsent adds values only where
 * a path is empty, and save writes the whole tree back in block style. Each getter walks its key
 * path with find and returns the given default for a missing or mistyped value, so until load runs
 * every getter gives its default.
 */
package dev.cynedor.deathcounter.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file of nested keys, read and written with SnakeYAML. */
public final class YamlConfigManager implements ConfigManager {

	private final Path file;
	private final String resourceName;
	/**
	 * Replaced whole by each load.
	 */
	private Map<String, Object> root = new LinkedHashMap<>();

	public YamlConfigManager(final Path file, final String resourceName) {
		this.file = file;
		this.resourceName = resourceName;
	}

	/** Reads the file; before it exists, the bundled resource of the same name (if any) is the starting point. */
	public void load() {
		try (final InputStream in = Files.exists(this.file)
			? Files.newInputStream(this.file)
			: YamlConfigManager.class.getClassLoader().getResourceAsStream(this.resourceName)) {
			// A missing resource gives a null stream, and an empty or non-map document gives no
			// map; either way the tree becomes empty rather than an error.
			final Object loaded = in == null ? null : new Yaml().load(in);
			this.root = loaded instanceof Map ? YamlConfigManager.cast(loaded) : new LinkedHashMap<>();
		} catch (final IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void save() {
		final DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

		try {
			// The absolute form gives a bare name such as config.yml a parent folder to create.
			Files.createDirectories(this.file.toAbsolutePath().getParent());
			try (final Writer out = Files.newBufferedWriter(this.file, StandardCharsets.UTF_8)) {
				new Yaml(options).dump(this.root, out);
			}
		} catch (final IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** Sets the value unless the path already holds one. */
	public void setIfAbsent(final Object value, final String... path) {
		Map<String, Object> section = this.root;

		for (int i = 0; i < path.length - 1; i++) {
			section.putIfAbsent(path[i], new LinkedHashMap<String, Object>());
			final Object child = section.get(path[i]);
			// A key that already holds a non-map value ends the walk with nothing set; for
			// example, the path (a, b) over {a: 5} leaves a unchanged.
			if (!(child instanceof Map)) {
				return;
			}
			section = YamlConfigManager.cast(child);
		}

		section.putIfAbsent(path[path.length - 1], value);
	}

	public long getLong(final long def, final String... path) {
		final Object value = this.find(path);

		return value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : def;
	}

	@Override
	public int getInt(final int def, final String... path) {
		final Object value = this.find(path);

		// Only Integer or Long count, so 2.5 or a quoted "3" gives def, and a Long past the int
		// range keeps only its low 32 bits.
		return value instanceof Integer || value instanceof Long ? ((Number) value).intValue() : def;
	}

	@Override
	public String getString(final String def, final String... path) {
		final Object value = this.find(path);

		return value instanceof String ? (String) value : def;
	}

	@Override
	public boolean getBoolean(final boolean def, final String... path) {
		final Object value = this.find(path);

		return value instanceof Boolean ? (Boolean) value : def;
	}

	private Object find(final String... path) {
		Object value = this.root;

		for (final String key : path) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}

		return value;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(final Object map) {
		return (Map<String, Object>) map;
	}

}
