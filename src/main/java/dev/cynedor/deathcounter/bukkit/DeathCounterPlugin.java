/*
 * Central plugin object: onEnable loads config.yml and seeds its defaults, opens the death
 * repository, and wires the display manager, event listener, /deaths command, optional leaderboard
 * broadcast, PlaceholderAPI hook and bStats. The other classes reach shared state through the
 * package-private accessors: config(), repository(), displays() and the per-player hidden-sidebar
 * set. The static colorize and placeholders helpers are the common text pipeline used by the
 * listener and the displays.
 */
package dev.cynedor.deathcounter.bukkit;

import dev.cynedor.deathcounter.common.config.YamlConfigManager;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class DeathCounterPlugin extends JavaPlugin {

	/** Fallback bStats id; override via resource {@value #BSTATS_PROPERTIES_RESOURCE}. */
	private static final int BSTATS_DEFAULT_PLUGIN_ID = 31_072;

	/**
	 * Classpath resource holding an optional bstats.plugin.id property; readBstatsId falls back to
	 * the default when it is absent or unusable.
	 */
	private static final String BSTATS_PROPERTIES_RESOURCE = "deathcounter.properties";

	private YamlConfigManager yamlConfigManager;
	private DeathRepository repository;
	private DeathDisplays displays;

	/**
	 * UUIDs of players who turned the sidebar leaderboard off for themselves. It is a concurrent
	 * set because the accessor hands out the live set for other code to modify, and
	 * DeathDisplays.updateSidebarOnly checks it through hidesSidebarLeaderboard.
	 */
	private final Set<UUID> sidebarLeaderboardHidden = Collections.newSetFromMap(new ConcurrentHashMap<>());
	/**
	 * Handle of the repeating leaderboard broadcast, or null while broadcasting is disabled.
	 */
	private SchedulerCompat.ScheduledTaskHolder broadcastTask;

	@Override
	public void onEnable() {
		// The order matters: defaults are seeded and saved before the repository is built, because
		// resolveDeathsFile reads storage.file from this config.
		this.yamlConfigManager = new YamlConfigManager(this.getDataFolder().toPath().resolve("config.yml"), "config.yml");
		this.yamlConfigManager.load();
		this.seedDefaults(this.yamlConfigManager);
		this.yamlConfigManager.save();

		this.repository = new DeathRepository(this, this.resolveDeathsFile());
		this.repository.load();

		this.displays = new DeathDisplays(this);

		// The listener is registered only after repository and displays exist, since its handlers
		// call both at once.
		this.getServer().getPluginManager().registerEvents(new DeathListener(this), this);

		final PluginCommand deathsCommand = this.getCommand("deaths");

		if (deathsCommand == null) {
			// A missing command only logs an error, and the rest of startup still runs.
			this.getLogger().severe("Command 'deaths' missing from plugin.yml — commands will be unavailable.");
		} else {
			deathsCommand.setExecutor(new DeathsCommand(this));
			deathsCommand.setTabCompleter(new DeathsTabCompleter());
		}

		// Broadcast repeater (optional)
		this.rescheduleBroadcast();

		// Optional PlaceholderAPI — %deathcounter_deaths% after PAPI is enabled.
		this.registerPlaceholders();

		// bStats — optional public stats
		this.configureMetrics(DeathCounterPlugin.readBstatsId());

		this.getLogger().info("DeathCounter enabled.");
	}

	@Override
	public void onDisable() {
		// Any running broadcast is stopped before the repository is saved.
		SchedulerCompat.cancel(this.broadcastTask);
		this.broadcastTask = null;

		// Both fields are assigned only in onEnable, so they are null if startup never reached
		// them and must be skipped here.
		if (this.displays != null) {
			this.displays.unloadAllOnline();
		}

		if (this.repository != null) {
			this.repository.save();
		}
	}

	YamlConfigManager config() {
		return this.yamlConfigManager;
	}

	DeathRepository repository() {
		return this.repository;
	}

	DeathDisplays displays() {
		return this.displays;
	}

	Set<UUID> sidebarLeaderboardHidden() {
		return this.sidebarLeaderboardHidden;
	}

	boolean hidesSidebarLeaderboard(final UUID playerId) {
		return this.sidebarLeaderboardHidden.contains(playerId);
	}

	/**
	 * (Re)starts {@code broadcastTask} from {@code leaderboard.broadcast-interval-seconds} (seconds → ticks; {@code 0} or less disables).
	 */
	void rescheduleBroadcast() {
		// The earlier task is cancelled first, so calling this again after a config change does
		// not leave two repeaters running.
		SchedulerCompat.cancel(this.broadcastTask);
		// Example: 30 seconds becomes 600 ticks, used as both the first delay and the period. A
		// value of 0 or less stops broadcasting and leaves the task null.
		final long sec = this.yamlConfigManager.getLong(0L, "leaderboard", "broadcast-interval-seconds");

		if (sec <= 0L) {
			this.broadcastTask = null;
			return;
		}

		final long ticks = sec * 20L;
		this.broadcastTask = SchedulerCompat.runRepeating(this, this::broadcastLeaderboard, Math.max(20L, ticks), Math.max(20L, ticks));
	}

	private void broadcastLeaderboard() {
		// The same top-entries key also sizes the sidebar, but here it is passed on without the 1
		// to 15 clamp that DeathDisplays applies.
		final int topEntries = this.yamlConfigManager.getInt(10, "leaderboard", "top-entries");
		final List<DeathRepository.LeaderboardRow> entries = this.repository.top(topEntries);

		// With no tracked deaths nothing is sent, not even the header and footer.
		if (entries.isEmpty()) {
			return;
		}

		final String header = this.yamlConfigManager.getString("", "messages", "leaderboard-header");
		final String footer = this.yamlConfigManager.getString("", "messages", "leaderboard-footer");
		final String lineTemplate = this.yamlConfigManager.getString(
			"&e{rank}. &f{player} &8» &c{deaths}",
			"messages",
			"leaderboard-line");

		// Each online player receives the same block: the header if it is non-empty, one line per
		// row, then the footer.
		for (final Player player : Bukkit.getOnlinePlayers()) {
			if (!header.isEmpty()) {
				player.sendMessage(DeathCounterPlugin.colorize(header));
			}

			// The rank restarts at 1 for each recipient, so with three rows every player sees
			// ranks 1, 2 and 3.
			int rank = 1;
			for (final DeathRepository.LeaderboardRow entry : entries) {
				final String line = lineTemplate.replace("{rank}", Integer.toString(rank))
					.replace("{player}", entry.name)
					.replace("{deaths}", Integer.toString(entry.deaths));

				player.sendMessage(DeathCounterPlugin.colorize(line));
				rank++;
			}

			if (!footer.isEmpty()) {
				player.sendMessage(DeathCounterPlugin.colorize(footer));
			}
		}
	}

	private File resolveDeathsFile() {
		final String relative = this.yamlConfigManager.getString("data/deaths.yml", "storage", "file");

		// The configured path uses '/' and is mapped to the platform separator, so
		// "data/deaths.yml" becomes data\deaths.yml on Windows. It is resolved under the plugin
		// data folder.
		return new File(this.getDataFolder(), relative.replace('/', File.separatorChar));
	}

	private void seedDefaults(final YamlConfigManager cfg) {
		// Defaults are written through setIfAbsent and then saved by onEnable, so config.yml lists
		// every key the other classes read.
		cfg.setIfAbsent(false, "update-checker", "enabled");

		cfg.setIfAbsent("modrinth", "update-checker", "source");
		cfg.setIfAbsent("deathcount", "update-checker", "modrinth-project-id");
		cfg.setIfAbsent("", "update-checker", "spigot-url");

		cfg.setIfAbsent("data/deaths.yml", "storage", "file");
		cfg.setIfAbsent(0L, "leaderboard", "broadcast-interval-seconds");
		cfg.setIfAbsent(10, "leaderboard", "top-entries");

		cfg.setIfAbsent(true, "display", "scoreboard-sidebar");
		cfg.setIfAbsent("&cDeathCounter", "display", "sidebar-title");
		cfg.setIfAbsent("&f{player} &8| &c{deaths}", "display", "tab-list-entry-format");

		cfg.setIfAbsent("&7Your deaths: &c{deaths}", "messages", "own-deaths");
		cfg.setIfAbsent("&7{player}'s deaths: &c{deaths}", "messages", "other-deaths");
		cfg.setIfAbsent("&cYou do not have permission to do that.", "messages", "no-permission");
		cfg.setIfAbsent("&cCould not resolve that player.", "messages", "unknown-player");
		cfg.setIfAbsent("&aReset deaths for &f{player}&a.", "messages", "reset-player");
		cfg.setIfAbsent("&aAll death counts were reset.", "messages", "reset-all");
		cfg.setIfAbsent("&6&m-----&r &lDeath leaderboard &6&m-----", "messages", "leaderboard-header");
		cfg.setIfAbsent("&e{rank}. &f{player} &8» &c{deaths}", "messages", "leaderboard-line");
		cfg.setIfAbsent("&6&m-----------------------------", "messages", "leaderboard-footer");
		// An empty death-broadcast makes DeathListener keep the server's own death message.
		cfg.setIfAbsent("", "messages", "death-broadcast");

		cfg.setIfAbsent(
			"&7The right-sidebar DeathCounter leaderboard is now &chidden &7(for you only).",
			"messages",
			"sidebar-scoreboard-hidden");
		cfg.setIfAbsent(
			"&7The right-sidebar DeathCounter leaderboard is &ashown &7again.",
			"messages",
			"sidebar-scoreboard-shown");
	}

	private void registerPlaceholders() {
		// Registration is attempted only when PlaceholderAPI is already enabled; otherwise the
		// hook is skipped without any message.
		if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
			return;
		}

		final DeathCounterExpansion expansion = new DeathCounterExpansion(this);

		if (expansion.register()) {
			this.getLogger().info("Registered PlaceholderAPI expansion (example: %" + expansion.getIdentifier() + "_deaths%).");
		} else {
			this.getLogger().warning("PlaceholderAPI reported the expansion failed to register.");
		}
	}

	/** Starts bStats with a platform pie chart; skipped for non-positive ids. */
	private void configureMetrics(final int pluginId) {
		// An id of 0 or below, for example one read from the properties resource, turns metrics
		// off.
		if (pluginId <= 0) {
			return;
		}

		final Metrics metrics = new Metrics(this, pluginId);
		metrics.addCustomChart(new SimplePie("platform", DeathCounterPlugin::detectPlatformFlavor));
		this.getLogger().info("bStats metrics enabled (plugin id " + pluginId + "). Data appears on the dashboard after the first upload.");
	}

	private static String detectPlatformFlavor() {
		// The checks run in a fixed order and the first substring found wins. A name containing
		// both "paper" and "purpur" reports paper-like, and one containing "folia" reports
		// folia-like before the others are tried.
		final String raw = Bukkit.getServer().getName().toLowerCase(Locale.ENGLISH);

		if (raw.contains("folia")) {
			return "folia-like";
		}

		if (raw.contains("paper")) {
			return "paper-like";
		}

		if (raw.contains("purpur")) {
			return "purpur";
		}

		if (raw.contains("spigot")) {
			return "spigot";
		}

		if (raw.contains("craftbukkit")) {
			return "bukkit";
		}

		return "other";
	}

	private static int readBstatsId() {
		// Every failure path returns the default id: a missing resource, a blank or absent
		// property, a read error, or a value that is not an integer.
		try (final InputStream in = DeathCounterPlugin.class.getClassLoader().getResourceAsStream(DeathCounterPlugin.BSTATS_PROPERTIES_RESOURCE)) {
			if (in == null) {
				return DeathCounterPlugin.BSTATS_DEFAULT_PLUGIN_ID;
			}

			final Properties props = new Properties();
			props.load(in);
			final String raw = props.getProperty("bstats.plugin.id");
			if (raw == null || raw.trim().isEmpty()) {
				return DeathCounterPlugin.BSTATS_DEFAULT_PLUGIN_ID;
			}

			return Integer.parseInt(raw.trim());
		} catch (final IOException | NumberFormatException ignored) {
			return DeathCounterPlugin.BSTATS_DEFAULT_PLUGIN_ID;
		}
	}

	static String colorize(final String raw) {
		// A null or empty string becomes "", so callers can pass config values straight through.
		// Other text has '&' codes turned into section-sign color codes.
		if (raw == null || raw.isEmpty()) {
			return "";
		}

		return ChatColor.translateAlternateColorCodes('&', raw);
	}

	static String placeholders(final String template, final String playerName, final int deaths) {
		final String name = playerName == null ? "" : playerName;
		// {player} and {name} are both replaced with the same name, and a null name becomes "".
		// For example "{name}: {deaths}" with Steve and 3 gives "Steve: 3".
		return template.replace("{player}", name).replace("{name}", name).replace("{deaths}", Integer.toString(deaths));
	}

}
