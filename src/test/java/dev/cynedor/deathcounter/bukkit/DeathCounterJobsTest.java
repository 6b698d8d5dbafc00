/*
 * Starts DeathCounter through PluginHarness.start, optionally with a few config.yml lines, and
 * drives it as players and the console would: join, die, quit, dispatch a command, ask for
 * completions, or let ticks pass. Each test then checks what the plug-in left behind: chat lines,
 * tab-list names, sidebar lines, log lines and files under plugins/DeathCounter. Most text is
 * compared after ChatColor.stripColor, so colour codes are not part of those checks. A test that
 * calls server.stop() and then start() again reuses the same temporary folder, so the saved config
 * and data carry over into the second run.
 */
package dev.cynedor.deathcounter.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.junit.jupiter.api.Test;

/** One test for each job of the plug-in, through the stand-in server as players and the console use it. */
class DeathCounterJobsTest extends PluginHarness {

	/**
	 * Returns null when no objective sits in the sidebar slot; the tests read that as "no sidebar
	 * shown". Otherwise it returns the sidebar lines with colour codes removed.
	 */
	private List<String> sidebar(final Player player) {
		final Objective objective = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
		return objective == null ? null : plain(objective.lines());
	}

	@Test
	void enableWritesDefaultsKeepsValuesAndRegistersCommand() throws Exception {
		// Only top-entries is written before loading, so the checks below show that the plug-in
		// keeps the given 3 and adds the missing keys with their defaults.
		this.start(false, "leaderboard:", "  top-entries: 3");

		final String config = this.read("config.yml");
		assertTrue(config.contains("top-entries: 3"));
		assertTrue(config.contains("sidebar-title: '&cDeathCounter'"));
		assertTrue(config.contains("death-broadcast: ''"));
		assertTrue(Files.exists(this.file("data/deaths.yml")));
		assertNotNull(this.server.getPluginCommand("deathcounter"));
		assertTrue(this.log.contains("DeathCounter enabled."));
	}

	@Test
	void deathCountsSavesRefreshesAndSetsBroadcast() throws Exception {
		// The template uses & codes and {player}/{deaths}; the expected "§cBob died 2 times" shows
		// & turned into § and both fields filled in.
		this.start(false, "messages:", "  death-broadcast: '&c{player} died {deaths} times'");
		final Player alice = this.server.join("Alice", false);
		final Player bob = this.server.join("Bob", false);

		this.server.die(bob);
		// Server.die returns the event's death message after the handlers ran, so this second
		// death reports a count of 2.
		assertEquals("§cBob died 2 times", this.server.die(bob));
		// The count is already on disk after the death, before any stop.
		assertTrue(this.read("data/deaths.yml").contains("deaths: 2"));
		assertEquals("Bob | 2", ChatColor.stripColor(bob.getPlayerListName()));
		// Alice's sidebar changes with Bob's death, so every online viewer is refreshed; Alice has
		// 0 deaths and does not appear.
		assertEquals(List.of("#1 Bob: 2"), this.sidebar(alice));
	}

	@Test
	void joinShowsDisplaysAndQuitRevertsThem() throws Exception {
		this.start(false);
		final Player bob = this.server.join("Bob", false);
		assertEquals("Bob | 0", ChatColor.stripColor(bob.getPlayerListName()));
		assertNotNull(this.sidebar(bob));

		// Quitting puts back the plain name and removes the sidebar for that player.
		this.server.quit(bob);
		assertEquals("Bob", bob.getPlayerListName());
		assertNull(this.sidebar(bob));
	}

	@Test
	void ownDeathsForPlayersOnly() throws Exception {
		this.start(false);
		final Player bob = this.server.join("Bob", false);
		this.server.die(bob);

		this.server.dispatch(bob, "/deaths");
		assertEquals("Your deaths: 1", last(bob.received));
		final ConsoleCommandSender console = this.server.getConsoleSender();
		// Without an argument the console has no deaths of its own, so it gets a hint instead of a
		// count.
		this.server.dispatch(console, "/deaths");
		assertEquals("Players only. Try /deaths <player>", last(console.received));
	}

	@Test
	void otherPlayersDeathsAndUnknownPlayer() throws Exception {
		this.start(false);
		final Player alice = this.server.join("Alice", false);
		final Player bob = this.server.join("Bob", false);
		this.server.die(bob);
		// Bob is offline here; "bob" still resolves because Server.getOfflinePlayer matches names
		// ignoring case, and the reply uses the stored "Bob".
		this.server.quit(bob);

		this.server.dispatch(alice, "/deaths bob");
		assertEquals("Bob's deaths: 1", last(alice.received));
		// Nobody never joined, so the lookup returns a bare OfflinePlayer and the plug-in answers
		// that it cannot resolve the player.
		this.server.dispatch(alice, "/deaths Nobody");
		assertEquals("Could not resolve that player.", last(alice.received));
	}

	@Test
	void leaderboardOnce() throws Exception {
		this.start(false);
		final Player alice = this.server.join("Alice", false);
		this.server.dispatch(alice, "/deaths leaderboard");
		assertEquals("No deaths tracked yet.", last(alice.received));

		this.server.die(alice);
		// Cleared so that plain(received) holds only the three leaderboard lines: header, one row
		// and footer.
		alice.received.clear();
		this.server.dispatch(alice, "/deaths leaderboard");
		assertEquals(List.of("----- Death leaderboard -----", "1. Alice » 1", "-----------------------------"), plain(alice.received));
	}

	@Test
	void leaderboardShowAndHideOwnSidebar() throws Exception {
		this.start(false);
		final Player bob = this.server.join("Bob", false);

		// Hide and show affect only the sender's own sidebar; an unknown word gets a "Try:" hint,
		// and the console is turned away.
		this.server.dispatch(bob, "/deaths leaderboard hide");
		assertNull(this.sidebar(bob));
		assertTrue(last(bob.received).contains("now hidden"));
		this.server.dispatch(bob, "/deaths leaderboard show");
		assertNotNull(this.sidebar(bob));
		this.server.dispatch(bob, "/deaths leaderboard maybe");
		assertTrue(last(bob.received).startsWith("Try:"));
		this.server.dispatch(this.server.getConsoleSender(), "/deaths leaderboard hide");
		assertTrue(last(this.server.getConsoleSender().received).startsWith("Only players"));
	}

	@Test
	void resetOneAndAllForOperatorsOnly() throws Exception {
		this.start(false);
		// Alice is op and Bob is not; the Server grants a node whose plugin.yml default is "op",
		// or one that is not declared, only to operators.
		final Player alice = this.server.join("Alice", true);
		final Player bob = this.server.join("Bob", false);
		this.server.die(alice);
		this.server.die(bob);

		this.server.dispatch(bob, "/deaths reset Bob");
		assertEquals("You do not have permission to do that.", last(bob.received));
		this.server.dispatch(alice, "/deaths reset");
		assertEquals("Usage: /deaths reset <player|all>", last(alice.received));
		this.server.dispatch(alice, "/deaths reset Bob");
		assertEquals("Reset deaths for Bob.", last(alice.received));
		assertEquals(0, this.plugin.repository().getDeaths(bob.getUniqueId()));
		assertEquals("Bob | 0", ChatColor.stripColor(bob.getPlayerListName()));
		this.server.dispatch(alice, "/deaths reset all");
		assertEquals("All death counts were reset.", last(alice.received));
		// After reset all, no player has a count, so the sidebar shows its single empty-state
		// line.
		assertEquals(List.of("No deaths tracked: 0"), this.sidebar(alice));
	}

	@Test
	void helpUsesTypedLabel() throws Exception {
		this.start(false);
		final Player bob = this.server.join("Bob", false);
		// Server.dispatch passes the word as typed as the label, so the help lines show
		// /deathcounter rather than /deaths.
		this.server.dispatch(bob, "/deathcounter help");
		assertEquals(9, bob.received.size());
		assertTrue(plain(bob.received).get(1).startsWith("/deathcounter help"));
	}

	@Test
	void tabCompletionByPermissionAndPrefix() throws Exception {
		this.start(false);
		final Player alice = this.server.join("Alice", true);
		final Player bob = this.server.join("Bob", false);

		// Non-op Bob gets the online names followed by the subcommands he may use; reset is
		// missing. Op Alice's "re" prefix narrows the list to reset.
		assertEquals(List.of("Alice", "Bob", "help", "leaderboard"), this.server.complete(bob, "/deaths "));
		assertEquals(List.of("reset"), this.server.complete(alice, "/deathcounter re"));
		assertEquals(List.of("show"), this.server.complete(bob, "/deaths leaderboard s"));
	}

	@Test
	void periodicBroadcastOnlyWithInterval() throws Exception {
		this.start(false, "leaderboard:", "  broadcast-interval-seconds: 5");
		final Player bob = this.server.join("Bob", false);
		this.server.die(bob);

		// 5 seconds is 100 ticks at 20 per second: after 99 ticks nothing has been sent, and tick
		// 100 brings the first broadcast, whose index 1 is the row after the header.
		this.server.advance(99);
		assertTrue(bob.received.isEmpty());
		this.server.advance(1);
		assertEquals("1. Bob » 1", plain(bob.received).get(1));

		this.server.stop();
		this.start(false, "leaderboard:", "  broadcast-interval-seconds: 0");
		final Player again = this.server.join("Bob", false);
		// Cleared so that only messages sent while the 200 ticks pass are counted; an interval of
		// 0 must schedule no broadcast.
		again.received.clear();
		this.server.advance(200);
		assertTrue(again.received.isEmpty());
	}

	@Test
	void sidebarAndTabListSettings() throws Exception {
		this.start(false);
		final Player alice = this.server.join("Alice", false);
		assertEquals("DeathCounter", ChatColor.stripColor(alice.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName()));
		assertEquals(List.of("No deaths tracked: 0"), this.sidebar(alice));
		this.server.stop();

		// With the sidebar turned off and an empty tab-list format, the player keeps no sidebar
		// and an unchanged list name.
		this.start(false, "display:", "  scoreboard-sidebar: false", "  tab-list-entry-format: ''");
		final Player bob = this.server.join("Bob", false);
		assertNull(this.sidebar(bob));
		assertEquals("Bob", bob.getPlayerListName());
	}

	@Test
	void placeholderResolvesForOfflinePlayerOnlyWithPlaceholderApi() throws Exception {
		// PlaceholderAPI is enabled before the plug-in loads, so the plug-in finds it while
		// enabling.
		this.start(true);
		final Player bob = this.server.join("Bob", false);
		this.server.die(bob);
		this.server.quit(bob);
		// Bob has quit, yet %deathcounter_deaths% still resolves for him as an offline player.
		assertEquals("Bob: 1", PlaceholderAPI.setPlaceholders(this.server.getOfflinePlayer("Bob"), "Bob: %deathcounter_deaths%"));
		this.server.stop();

		// The log is cleared so that the second run, which has no PlaceholderAPI, can be checked
		// for no line naming it.
		this.log.clear();
		this.start(false);
		assertFalse(this.log.stream().anyMatch(line -> line.contains("PlaceholderAPI")));
	}

	@Test
	void metricsCreatedWithoutSending() throws Exception {
		this.start(false);
		// Server.load writes "enabled: false" to the bStats config when the file is missing; the
		// plug-in must keep that value and add a serverUuid.
		final String bStats = Files.readString(this.dir.resolve("plugins/bStats/config.yml"));
		assertTrue(bStats.contains("enabled: false"));
		assertTrue(bStats.contains("serverUuid:"));
		assertTrue(this.log.contains("bStats metrics enabled (plugin id 31072). Data appears on the dashboard after the first upload."));
	}

	@Test
	void disableRevertsAndSavesThenRestartReadsBack() throws Exception {
		this.start(false);
		final Player bob = this.server.join("Bob", false);
		this.server.die(bob);
		// Disabling reverts the display changes and saves; the second start in the same folder
		// must read Bob's 1 death back.
		this.server.stop();
		assertEquals("Bob", bob.getPlayerListName());
		assertNull(this.sidebar(bob));

		this.start(false);
		final Player alice = this.server.join("Alice", false);
		this.server.dispatch(alice, "/deaths leaderboard");
		assertEquals("1. Bob » 1", plain(alice.received).get(1));
	}

}
