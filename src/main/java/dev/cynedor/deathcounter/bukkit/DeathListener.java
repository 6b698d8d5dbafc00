/*
 * Keeps death counts and displays in step with player events. A death increments the victim's
 * count and can replace the death message, a join records the current name and builds that
 * player's displays, and a quit reverts them.
 */
package dev.cynedor.deathcounter.bukkit;

import dev.cynedor.deathcounter.common.config.ConfigManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class DeathListener implements Listener {

	private final DeathCounterPlugin plugin;

	public DeathListener(final DeathCounterPlugin plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void onPlayerDeath(final PlayerDeathEvent event) {
		final Player victim = event.getEntity();
		// The value returned by increment is what the broadcast reports as {deaths}.
		final int deaths = this.plugin.repository().increment(victim.getUniqueId(), victim.getName());

		// A death can change the leaderboard order for everyone, so every sidebar is rebuilt. Only
		// the victim's tab name shows their own count, so only that one is refreshed.
		this.plugin.displays().refreshAllSidebarsOnline();
		this.plugin.displays().refreshTabOnly(victim);

		final ConfigManager cfg = this.plugin.config();
		final String broadcast = cfg.getString("", "messages", "death-broadcast");

		// A blank template leaves the server's death message unchanged.
		if (broadcast == null || broadcast.trim().isEmpty()) {
			return;
		}

		final String msg = DeathCounterPlugin.placeholders(broadcast, victim.getName(), deaths);
		event.setDeathMessage(DeathCounterPlugin.colorize(msg));
	}

	@EventHandler
	public void onJoin(final PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		// The name is recorded before the refresh, so a renamed player appears under the new name
		// on the leaderboard.
		this.plugin.repository().rememberName(player.getUniqueId(), player.getName());
		this.plugin.displays().refresh(player);
	}

	@EventHandler
	public void onQuit(final PlayerQuitEvent event) {
		// Restores the plain tab name and the main scoreboard for the player who is leaving.
		this.plugin.displays().unload(event.getPlayer());
	}

}
