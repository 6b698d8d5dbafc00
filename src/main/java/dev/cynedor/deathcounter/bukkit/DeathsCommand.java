/*
 * Handles the deaths command by dispatching on its first argument: help, the sender's own count,
 * another player's count, printing the leaderboard or toggling the sidebar, and resets. Counts
 * come from the plugin's DeathRepository, and message texts come from its ConfigManager, with a
 * built-in text passed alongside each config path. Colour codes are applied through
 * DeathCounterPlugin.colorize. Each branch checks its own permission and answers with a
 * no-permission message when it is missing. After resets and sidebar toggles, the plugin's display
 * component refreshes what online players see. onCommand returns true in every branch, so Bukkit
 * never prints its usage text.
 */
package dev.cynedor.deathcounter.bukkit;

import dev.cynedor.deathcounter.common.config.ConfigManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /deaths} and alias {@code /deathcounter}. */
public final class DeathsCommand implements CommandExecutor {
    private final DeathCounterPlugin plugin;

    public DeathsCommand(DeathCounterPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // help is matched before anything else, so help followed by extra arguments still shows
        // the help list.
        if (args.length > 0 && "help".equalsIgnoreCase(args[0])) {
            handleHelp(sender, label);
            return true;
        }
        if (args.length == 0) {
            handleSelf(sender);
            return true;
        }

        // Subcommand words are compared in lower case and take precedence over player names, so a
        // single argument counts as a player only when it is not help, leaderboard or reset.
        String sub = args[0].toLowerCase(Locale.ENGLISH);
        if ("leaderboard".equals(sub)) {
            handleLeaderboard(sender, args);
            return true;
        }
        if ("reset".equals(sub)) {
            handleReset(sender, args);
            return true;
        }

        // One unrecognised argument is a player lookup; two or more unrecognised ones fall through
        // to the hint below.
        if (args.length == 1) {
            handleOther(sender, args[0]);
            return true;
        }

        sender.sendMessage(DeathCounterPlugin.colorize("&7Unknown arguments. Try &f/" + label + " help"));
        return true;
    }

    private void handleHelp(CommandSender sender, String label) {
        // Help needs its own permission, and the lines use the label the sender typed, so aliases
        // print correctly.
        if (!sender.hasPermission("deathcounter.help")) {
            sendNoPermission(sender);
            return;
        }
        sender.sendMessage(DeathCounterPlugin.colorize("&6&m-----&r &lDeathCounter &6&m-----"));
        sender.sendMessage(DeathCounterPlugin.colorize("&e/" + label + " help &8— &7this list"));
        sender.sendMessage(DeathCounterPlugin.colorize("&edeaths &for &edeathcounter &8— &7same command (&7/&fdeathcounter …&7 runs the plugin too&7)."));
        sender.sendMessage(DeathCounterPlugin.colorize("&f/" + label + " &8— &7show your death tally &8(&cin-game only&8)"));
        sender.sendMessage(DeathCounterPlugin.colorize("&f/" + label + " <player> &8— &7another player's tally &8(&7perm: &fdeathcounter.others&8)"));
        sender.sendMessage(DeathCounterPlugin.colorize("&f/" + label + " leaderboard &8— &7print top deaths once &8(&7perm: &fdeathcounter.leaderboard&8)"));
        sender.sendMessage(DeathCounterPlugin.colorize("&f/" + label + " leaderboard show&7|&fhide &8— &7show or hide &fyour &7right-sidebar &7DeathCounter board &8(&7only you&8)"));
        sender.sendMessage(DeathCounterPlugin.colorize("&f/" + label + " reset <player|all> &8— &7reset &7counts &8(&7&cdeathcounter.reset / deathcounter.resetall&8)"));
        sender.sendMessage(DeathCounterPlugin.colorize("&6&m-----------------------------"));
    }

    private void handleSelf(CommandSender sender) {
        // The console is turned away before the permission check because it has no tally of its
        // own.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Players only. Try /deaths <player>");
            return;
        }
        if (!sender.hasPermission("deathcounter.use")) {
            sendNoPermission(sender);
            return;
        }
        Player player = (Player) sender;
        int deaths = plugin.repository().getDeaths(player.getUniqueId());
        // placeholders fills the template with the sender's name and count, and colour codes are
        // applied afterwards.
        String template = plugin.config().getString("&7Your deaths: &c{deaths}", "messages", "own-deaths");
        sender.sendMessage(DeathCounterPlugin.colorize(
                DeathCounterPlugin.placeholders(template, player.getName(), deaths)));
    }

    private void handleOther(CommandSender sender, String targetName) {
        if (!sender.hasPermission("deathcounter.others")) {
            sendNoPermission(sender);
            return;
        }

        // getOfflinePlayer by name always returns an object, so existence is tested with
        // hasPlayedBefore or online status; a name the server has never seen is reported as
        // unknown.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(DeathCounterPlugin.colorize(plugin.config().getString("&cUnknown player.", "messages", "unknown-player")));
            return;
        }

        int deaths = plugin.repository().getDeaths(target.getUniqueId());
        // Uses the server's stored spelling when it is known, otherwise the name as typed.
        String display = target.getName() == null ? targetName : target.getName();
        String template = plugin.config().getString("&7{name}'s deaths: &c{deaths}", "messages", "other-deaths");
        // Both {name} and {player} are accepted in this message and become the same display name,
        // and {deaths} becomes the count.
        template = template.replace("{name}", display).replace("{player}", display).replace("{deaths}", Integer.toString(deaths));
        sender.sendMessage(DeathCounterPlugin.colorize(template));
    }

    private void handleLeaderboard(CommandSender sender, String[] args) {
        if (!sender.hasPermission("deathcounter.leaderboard")) {
            sendNoPermission(sender);
            return;
        }

        // Without a mode the board is printed once, which also works from the console; only show
        // and hide need a player.
        if (args.length < 2) {
            sendLeaderboardOnce(sender);
            return;
        }

        String mode = args[1].toLowerCase(Locale.ENGLISH);
        if (!"show".equals(mode) && !"hide".equals(mode)) {
            sender.sendMessage(DeathCounterPlugin.colorize("&7Try:&f /deaths leaderboard &8or &f/deaths leaderboard show|hide"));
            return;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can hide or show the on-screen sidebar scoreboard.");
            return;
        }

        Player player = (Player) sender;
        if ("hide".equals(mode)) {
            // The hidden set is held by the plugin and read by the display code, so the sidebar is
            // updated right after the set changes to apply the choice at once.
            plugin.sidebarLeaderboardHidden().add(player.getUniqueId());
            plugin.displays().updateSidebarOnly(player);
            sender.sendMessage(DeathCounterPlugin.colorize(plugin.config().getString(
                    "&7The right-sidebar DeathCounter leaderboard is now hidden.", "messages", "sidebar-scoreboard-hidden")));
        } else {
            plugin.sidebarLeaderboardHidden().remove(player.getUniqueId());
            plugin.displays().updateSidebarOnly(player);
            sender.sendMessage(DeathCounterPlugin.colorize(plugin.config().getString(
                    "&7The right-sidebar DeathCounter leaderboard is shown again.", "messages", "sidebar-scoreboard-shown")));
        }
    }

    private void sendLeaderboardOnce(CommandSender sender) {
        ConfigManager cfg = plugin.config();
        // top-entries defaults to 10. A value of zero or less makes top return nothing, which
        // prints the no-deaths line.
        int entries = cfg.getInt(10, "leaderboard", "top-entries");
        List<DeathRepository.LeaderboardRow> rows = plugin.repository().top(entries);
        if (rows.isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "No deaths tracked yet.");
            return;
        }

        // Header and footer default to empty, and an empty one is not sent at all.
        String header = cfg.getString("", "messages", "leaderboard-header");
        String footer = cfg.getString("", "messages", "leaderboard-footer");
        String line = cfg.getString("&e{rank}. &f{player} &8» &c{deaths}", "messages", "leaderboard-line");

        if (!header.isEmpty()) {
            sender.sendMessage(DeathCounterPlugin.colorize(header));
        }
        // Ranks are positions in the sorted list starting at 1, so players with equal counts still
        // get different ranks.
        int rank = 1;
        for (DeathRepository.LeaderboardRow row : rows) {
            String rendered = line
                    .replace("{rank}", Integer.toString(rank))
                    .replace("{player}", row.name)
                    .replace("{deaths}", Integer.toString(row.deaths));
            sender.sendMessage(DeathCounterPlugin.colorize(rendered));
            rank++;
        }
        if (!footer.isEmpty()) {
            sender.sendMessage(DeathCounterPlugin.colorize(footer));
        }
    }

    private void handleReset(CommandSender sender, String[] args) {
        // A missing target gets the usage line before any permission check.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /deaths reset <player|all>");
            return;
        }

        String target = args[1];
        // * or all in any case means everyone and needs resetall; the single-player reset
        // permission is not enough.
        if ("*".equals(target) || "all".equalsIgnoreCase(target)) {
            if (!sender.hasPermission("deathcounter.resetall")) {
                sendNoPermission(sender);
                return;
            }
            plugin.repository().resetAll();
            // Every count changed, so all online displays are refreshed.
            plugin.displays().refreshAllOnline();
            sender.sendMessage(DeathCounterPlugin.colorize(plugin.config().getString("&aAll death counts were reset.", "messages", "reset-all")));
            return;
        }

        if (!sender.hasPermission("deathcounter.reset")) {
            sendNoPermission(sender);
            return;
        }

        // Unlike the lookup branch, the name is not checked against known players;
        // getOfflinePlayer gives a UUID either way, and that UUID's entry is removed.
        OfflinePlayer offline = Bukkit.getOfflinePlayer(target);
        plugin.repository().reset(offline.getUniqueId());
        // All online sidebars show the leaderboard, so they all refresh. The tab entry changes
        // only for the reset player, who is refreshed only when online.
        plugin.displays().refreshAllSidebarsOnline();
        if (offline.isOnline() && offline.getPlayer() != null) {
            plugin.displays().refreshTabOnly(offline.getPlayer());
        }
        String display = offline.getName() == null ? target : offline.getName();
        String template = plugin.config().getString("&aReset deaths for &f{player}&a.", "messages", "reset-player");
        template = template.replace("{player}", display);
        sender.sendMessage(DeathCounterPlugin.colorize(template));
    }

    /**
     * Shared reply for every denied branch, with a built-in text and a config override.
     */
    private void sendNoPermission(CommandSender sender) {
        sender.sendMessage(DeathCounterPlugin.colorize(plugin.config().getString("&cYou do not have permission to do that.", "messages", "no-permission")));
    }
}
