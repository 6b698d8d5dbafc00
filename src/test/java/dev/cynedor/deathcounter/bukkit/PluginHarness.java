/*
 * Each test gets a fresh temporary folder; captureLog attaches a handler to the DeathCounter
 * logger so that log gathers the raw message text of each record. start writes config.yml if lines
 * are given, then builds a new Server on the folder and loads the plug-in described by the test
 * class loader's plugin.yml. After each test, stop disables the plug-in of the latest server and
 * detaches the handler. A test may call start again after server.stop() to restart with the same
 * files.
 */
package dev.cynedor.deathcounter.bukkit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads DeathCounter into the stand-in server as the console does, in a temporary server folder. */
abstract class PluginHarness {

	@TempDir
	Path dir;
	Server server;
	DeathCounterPlugin plugin;
	final List<String> log = new ArrayList<>();

	private final Handler logHandler = new Handler() {
		@Override
		public void publish(final LogRecord record) {
			PluginHarness.this.log.add(record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@BeforeEach
	void captureLog() {
		Logger.getLogger("DeathCounter").addHandler(this.logHandler);
	}

	@AfterEach
	void stop() {
		if (this.server != null) {
			this.server.stop();
		}
		Logger.getLogger("DeathCounter").removeHandler(this.logHandler);
	}

	/** Starts a new server in the same folder, with config.yml holding these lines if given. */
	void start(final boolean placeholderApi, final String... configLines) throws Exception {
		// Without lines the existing config.yml is left alone, so a restart keeps the file the
		// earlier run wrote.
		if (configLines.length > 0) {
			Files.createDirectories(this.file("config.yml").getParent());
			Files.write(this.file("config.yml"), List.of(configLines));
		}
		this.server = new Server(this.dir.toFile());
		// Enabled before load so that the plug-in sees PlaceholderAPI while it enables.
		if (placeholderApi) {
			PlaceholderAPI.enable(this.server);
		}
		this.plugin = (DeathCounterPlugin) this.server.load(this.getClass().getClassLoader());
	}

	Path file(final String name) {
		return this.dir.resolve("plugins/DeathCounter").resolve(name);
	}

	String read(final String name) throws IOException {
		return Files.readString(this.file(name));
	}

	/**
	 * Colour codes are stripped so that assertions compare plain text; an empty list makes get(-1)
	 * throw.
	 */
	static String last(final List<String> received) {
		return ChatColor.stripColor(received.get(received.size() - 1));
	}

	static List<String> plain(final List<String> received) {
		return received.stream().map(ChatColor::stripColor).toList();
	}

}
