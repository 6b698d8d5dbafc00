/*
 * Exposes each player's stored death count to PlaceholderAPI as %deathcounter_deaths%, reading it
 * from the plugin's DeathRepository by UUID. Both request methods give the same answer, and
 * unknown parameters yield an empty string.
 */
package dev.cynedor.deathcounter.bukkit;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI hook for DeathCounter.
 *
 * <p>{@link #onRequest(OfflinePlayer, String)} and {@link #onPlaceholderRequest(Player, String)} both resolve
 * {@code %deathcounter_deaths%}.</p>
 */
public final class DeathCounterExpansion extends PlaceholderExpansion {

	private final DeathCounterPlugin plugin;

	public DeathCounterExpansion(final DeathCounterPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public String getAuthor() {
		final List<String> authors = this.plugin.getDescription().getAuthors();

		// The list may be null or empty when plugin.yml names no author, so the fixed name is used
		// instead.
		if (authors != null && !authors.isEmpty()) {
			return authors.get(0);
		}

		return "DeathCounter";
	}

	@Override
	public String getIdentifier() {
		return "deathcounter";
	}

	@Override
	public String getVersion() {
		return this.plugin.getDescription().getVersion();
	}

	@Override
	public boolean persist() {
		// Returning true keeps the expansion registered across PlaceholderAPI reloads, so
		// DeathCounter need not register it again.
		return true;
	}

	@Override
	public String onRequest(final OfflinePlayer offline, final String identifier) {
		if (offline == null) {
			return "";
		}

		// A null parameter becomes "" and falls through to the empty result below rather than
		// failing in the comparison.
		final String params = identifier == null ? "" : identifier;

		// The match ignores case, so %deathcounter_DEATHS% resolves too.
		if ("deaths".equalsIgnoreCase(params)) {
			return Integer.toString(this.plugin.repository().getDeaths(offline.getUniqueId()));
		}

		return "";
	}

	@Override
	public String onPlaceholderRequest(final Player player, final String identifier) {
		// A null player or parameter yields "" here as well, matching onRequest.
		if (player == null || identifier == null) {
			return "";
		}

		if ("deaths".equalsIgnoreCase(identifier)) {
			return Integer.toString(this.plugin.repository().getDeaths(player.getUniqueId()));
		}

		return "";
	}
}
