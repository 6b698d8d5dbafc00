/*
 * Checks the rules beneath the commands and displays directly: the repository's top ordering,
 * YamlConfigManager's defaults and round trip, per-node permission branches through a sender with
 * fixed nodes, the sidebar line bounds and tab-name shortening. It reuses PluginHarness for the
 * plug-in runs, and the config test works in the harness folder.
 */
package dev.cynedor.deathcounter.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynedor.deathcounter.common.config.YamlConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on: ordering, configuration, permission branches and display bounds. */
class DeathCounterRulesTest extends PluginHarness {

	/** A sender holding only the given permission nodes. */
	private static final class Sender implements CommandSender {
		/**
		 * Unlike a player, whose permissions come from op and plugin.yml defaults, this sender
		 * holds exactly the nodes it was given and no others.
		 */
		private final Set<String> nodes;
		private final List<String> received = new ArrayList<>();

		Sender(final String... nodes) {
			this.nodes = Set.of(nodes);
		}

		@Override
		public String getName() {
			return "Sender";
		}

		@Override
		public void sendMessage(final String message) {
			this.received.add(message);
		}

		@Override
		public boolean hasPermission(final String node) {
			return this.nodes.contains(node);
		}
	}

	@Test
	void topSortsByDeathsThenNameIgnoringCaseAndLimits() throws Exception {
		this.start(false);
		final DeathRepository repository = this.plugin.repository();
		repository.setDeaths(UUID.randomUUID(), 3, "bob");
		repository.setDeaths(UUID.randomUUID(), 1, "dan");
		repository.setDeaths(UUID.randomUUID(), 3, "Alice");
		repository.setDeaths(UUID.randomUUID(), 5, "carl");

		// Ordered by deaths, highest first, with ties broken by name ignoring case: carl 5, then
		// Alice before bob at 3 each; dan is cut by the limit of 3.
		assertEquals(List.of("carl", "Alice", "bob"), repository.top(3).stream().map(row -> row.name).toList());
		// A limit of 0 gives an empty list.
		assertTrue(repository.top(0).isEmpty());
	}

	@Test
	void yamlConfigKeepsValuesDefaultsMissingOrMistypedAndRoundTrips() throws Exception {
		final Path path = this.dir.resolve("sub/config.yml");
		Files.createDirectories(path.getParent());
		// a.b holds the number 5 and s holds the number 7, which is not a string.
		Files.writeString(path, "a:\n  b: 5\ns: 7\n");
		final YamlConfigManager cfg = new YamlConfigManager(path, "none.yml");
		cfg.load();

		// a.b already exists, so 9 does not overwrite it; c.d is missing, so "x" is added.
		cfg.setIfAbsent(9, "a", "b");
		cfg.setIfAbsent("x", "c", "d");
		assertEquals(5L, cfg.getLong(0L, "a", "b"));
		// s holds a number, so getString falls back to "def"; in the same way getBoolean on the
		// string "x" falls back to true.
		assertEquals("def", cfg.getString("def", "s"));
		assertEquals(4, cfg.getInt(4, "missing", "key"));
		assertEquals(true, cfg.getBoolean(true, "c", "d"));
		cfg.save();

		// A second manager reading the saved file sees both the added c.d and the kept a.b, which
		// getLong and getInt both read as 5.
		final YamlConfigManager reread = new YamlConfigManager(path, "none.yml");
		reread.load();
		assertEquals("x", reread.getString("", "c", "d"));
		assertEquals(5, reread.getInt(0, "a", "b"));
	}

	@Test
	void resetAndResetAllEachNeedTheirOwnNode() throws Exception {
		this.start(false);
		this.server.join("Bob", false);
		final Sender onlyReset = new Sender("deathcounter.reset");
		final Sender onlyResetAll = new Sender("deathcounter.resetall");

		// deathcounter.reset alone does not allow "all", and deathcounter.resetall alone does not
		// allow a single player; "*" counts as all.
		this.server.dispatch(onlyReset, "/deaths reset all");
		this.server.dispatch(onlyResetAll, "/deaths reset Bob");
		assertEquals("You do not have permission to do that.", last(onlyReset.received));
		assertEquals("You do not have permission to do that.", last(onlyResetAll.received));
		this.server.dispatch(onlyReset, "/deaths reset Bob");
		this.server.dispatch(onlyResetAll, "/deaths reset *");
		assertEquals("Reset deaths for Bob.", last(onlyReset.received));
		assertEquals("All death counts were reset.", last(onlyResetAll.received));

		// Completions follow the nodes: the resetall-only sender is offered "all" after reset,
		// while the reset-only sender is offered "all" and the online name Bob.
		assertEquals(List.of("help", "reset"), this.server.complete(onlyResetAll, "/deaths "));
		assertEquals(List.of("all"), this.server.complete(onlyResetAll, "/deaths reset "));
		assertEquals(List.of("all", "Bob"), this.server.complete(onlyReset, "/deaths reset "));
	}

	@Test
	void sidebarKeepsOneToFifteenLines() throws Exception {
		// top-entries 0 with two players who died still yields one sidebar line, so the count is
		// raised to at least 1.
		this.start(false, "leaderboard:", "  top-entries: 0");
		final Player first = this.server.join("P0", false);
		this.server.die(first);
		this.server.die(this.server.join("P1", false));
		assertEquals(1, first.getScoreboard().getObjective(DisplaySlot.SIDEBAR).lines().size());
		this.server.stop();

		// 17 players with a death each and top-entries 20 give 15 lines, the upper bound.
		this.start(false, "leaderboard:", "  top-entries: 20");
		for (int i = 0; i < 17; i++) {
			this.server.die(this.server.join("P" + i, false));
		}
		assertEquals(15, this.server.getOfflinePlayer("P0").getPlayer().getScoreboard().getObjective(DisplaySlot.SIDEBAR).lines().size());
	}

	@Test
	void tabListNamePastFortyEightCharactersIsShortened() throws Exception {
		this.start(false, "display:", "  tab-list-entry-format: '&f{player} has died this many times on this server so far: &c{deaths}'");
		final Player bob = this.server.join("Bob", false);
		// The rendered name is 53 plain characters, past 48, so the expected text is its first 41
		// characters followed by "...".
		assertEquals("Bob has died this many times on this server so far: 0".substring(0, 41) + "...", ChatColor.stripColor(bob.getPlayerListName()));
	}

}
