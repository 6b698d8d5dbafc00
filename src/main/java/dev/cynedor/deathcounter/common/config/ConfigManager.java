package dev.cynedor.deathcounter.common.config;

/** Read access to a nested configuration; each path is a chain of keys, and a missing or mistyped value gives the default. */
public interface ConfigManager {

	String getString(String def, String... path);

	int getInt(int def, String... path);

	boolean getBoolean(boolean def, String... path);

}
