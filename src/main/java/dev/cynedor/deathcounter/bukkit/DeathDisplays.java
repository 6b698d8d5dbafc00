/*
 * Renders each player's tab-list name from a config template and gives each player a private
 * sidebar scoreboard showing the top death counts. refresh updates both. updateSidebarOnly
 * rebuilds or removes the sidebar, depending on the global display flag and the player's hidden
 * flag held by the plugin. unload restores the default tab name and the main scoreboard. The
 * *AllOnline methods repeat these for every online player.
 */
package dev.cynedor.deathcounter.bukkit;

import dev.cynedor.deathcounter.common.config.ConfigManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public final class DeathDisplays {

	private final DeathCounterPlugin plugin;

	DeathDisplays(final DeathCounterPlugin plugin) {
		this.plugin = plugin;
	}

	public void refresh(final Player player) {
		final ConfigManager cfg = this.plugin.config();

		this.applyTabEntry(player, cfg);

		this.updateSidebarOnly(player);
	}

	public void updateSidebarOnly(final Player player) {
		final ConfigManager cfg = this.plugin.config();

		if (!cfg.getBoolean(true, "display", "scoreboard-sidebar")) {
			this.revertSidebar(player);
			return;
		}

		if (this.plugin.hidesSidebarLeaderboard(player.getUniqueId())) {
			this.revertSidebar(player);
			return;
		}

		this.applySidebar(player, cfg);
	}

	public void unload(final Player player) {
		this.revertSidebar(player);
		this.revertTab(player);
	}

	public void refreshAllOnline() {
		for (final Player player : Bukkit.getOnlinePlayers()) {
			this.refresh(player);
		}
	}

	public void refreshAllSidebarsOnline() {
		for (final Player player : Bukkit.getOnlinePlayers()) {
			this.updateSidebarOnly(player);
		}
	}

	public void refreshTabOnly(final Player player) {
		this.applyTabEntry(player, this.plugin.config());
	}

	public void unloadAllOnline() {
		for (final Player player : Bukkit.getOnlinePlayers()) {
			this.unload(player);
		}
	}

	private void applyTabEntry(final Player player, final ConfigManager cfg) {
		String tabTemplate = cfg.getString("", "display", "tab-list-entry-format");

		// A blank template means the tab name is reset to the plain player name instead of
		// formatted.
		if (tabTemplate == null || tabTemplate.trim().isEmpty()) {
			this.revertTab(player);

			return;
		}

		tabTemplate = DeathCounterPlugin.placeholders(tabTemplate, player.getName(),
			this.plugin.repository().getDeaths(player.getUniqueId()));

		final String line = DeathCounterPlugin.colorize(tabTemplate);

		// The 48 limit is checked against the colored string, including its color codes.
		player.setPlayerListName(DeathDisplays.shortenForLegacyTablist(line, 48));
	}

	private void revertTab(final Player player) {
		player.setPlayerListName(player.getName());
	}

	private void applySidebar(final Player player, final ConfigManager cfg) {
		final ScoreboardManager manager = Bukkit.getScoreboardManager();

		if (manager == null) {
			return;
		}

		// A new scoreboard is built on every call and replaces the player's current one, so the
		// previous board is simply dropped.
		final Scoreboard board = manager.getNewScoreboard();
		// shortId gives 8 hex characters, so the objective name is always 14 characters long, for
		// example dc_sb_1a2b3c4d.
		final Objective objective = board.registerNewObjective("dc_sb_" + DeathDisplays.shortId(player.getUniqueId()), "dummy");

		final String titleRaw = cfg.getString("&cDeathCounter", "display", "sidebar-title");
		objective.setDisplayName(DeathCounterPlugin.colorize(titleRaw));
		objective.setDisplaySlot(DisplaySlot.SIDEBAR);

		final int maxLines = DeathDisplays.sanitizeSidebarLimit(cfg.getInt(10, "leaderboard", "top-entries"));
		final List<DeathRepository.LeaderboardRow> rows = this.plugin.repository().top(maxLines);

		int rank = 1;

		for (final DeathRepository.LeaderboardRow row : rows) {
			final String name = DeathDisplays.shortenPlain(row.name, 26);
			// The rank is part of the entry label, so two rows with the same shortened name still
			// get separate scores.
			final String label = ChatColor.DARK_GRAY + "#" + rank + " " + ChatColor.RESET + ChatColor.WHITE + name;
			final Score score = objective.getScore(label);
			score.setScore(DeathDisplays.sanitizeScore(row.deaths));

			rank++;
		}

		// An empty repository shows one placeholder line scored 0 instead of a blank sidebar.
		if (rows.isEmpty()) {
			final Score empty = objective.getScore(DeathCounterPlugin.colorize("&7No deaths tracked"));
			empty.setScore(0);
		}

		player.setScoreboard(board);
	}

	private void revertSidebar(final Player player) {
		final ScoreboardManager manager = Bukkit.getScoreboardManager();

		if (manager == null) {
			return;
		}

		player.setScoreboard(manager.getMainScoreboard());
	}

	private static int sanitizeScore(final int deaths) {
		if (deaths < 0) {
			return 0;
		}

		// Counts above Integer.MAX_VALUE - 1024 are capped there, and negative counts show as 0.
		if (deaths > Integer.MAX_VALUE - 1024) {
			return Integer.MAX_VALUE - 1024;
		}

		return deaths;
	}

	private static String shortenForLegacyTablist(final String line, final int maxColorStrippedLengthTarget) {
		if (line == null) {
			return "";
		}

		// Shorter lines keep their colors. Longer ones lose all color and are cut to at most 41
		// visible characters (48 - 7), then shown gray with a dark gray "..." appended.
		if (line.length() <= maxColorStrippedLengthTarget) {
			return line;
		}

		final String visible = ChatColor.stripColor(line);
		final String slice = visible.substring(0, Math.min(visible.length(), Math.max(1, maxColorStrippedLengthTarget - 7)));

		return ChatColor.GRAY + slice + ChatColor.DARK_GRAY + "...";
	}

	private static String shortId(final UUID uuid) {
		return uuid.toString().replace("-", "").substring(0, 8);
	}

	/**
	 * The configured count is clamped to 1..15, so 0 gives 1 row and 20 gives 15.
	 */
	private static int sanitizeSidebarLimit(final int configured) {
		if (configured < 1) {
			return 1;
		}

		if (configured > 15) {
			return 15;
		}

		return configured;
	}

	private static String shortenPlain(final String name, final int maxVisibleChars) {
		// A null or blank name shows as "?".
		String plain = name == null ? "?" : name.trim();

		if (plain.isEmpty()) {
			plain = "?";
		}

		final String visible = ChatColor.stripColor(plain);

		if (visible.length() <= maxVisibleChars) {
			return visible;
		}

		// Example with a limit of 26: a 30-character name keeps its first 24 characters plus "..",
		// which is 26 in total.
		return visible.substring(0, Math.max(1, maxVisibleChars - 2)) + "..";
	}

}
