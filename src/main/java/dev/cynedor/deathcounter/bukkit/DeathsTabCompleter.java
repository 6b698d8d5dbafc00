/*
 * Suggests completions for the deaths command, offering only the subcommands and player names the
 * sender's permissions allow. The first argument mixes help, leaderboard, reset and online player
 * names. The second depends on the first: show or hide after leaderboard, and all plus online
 * names after reset. Every list passes through copyMatching, which filters by the typed prefix and
 * sorts the result.
 */
package dev.cynedor.deathcounter.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** Tab-complete for {@code /deaths} / {@code /deathcounter}. */
public final class DeathsTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // help is always offered; baseOptions adds the other subcommands by permission.
            List<String> options = baseOptions(sender);
            // Online names are offered only to senders who may look up other players.
            if (sender.hasPermission("deathcounter.others")) {
                for (Player online : Bukkit.getOnlinePlayers()) {
                    options.add(online.getName());
                }
            }
            return copyMatching(args[0], options);
        }

        if (args.length == 2) {
            String head = args[0].toLowerCase(Locale.ENGLISH);
            if ("leaderboard".equals(head) && sender.hasPermission("deathcounter.leaderboard")) {
                return copyMatching(args[1], suggestions("show", "hide"));
            }
            if ("reset".equals(head) && canReset(sender)) {
                // all is offered to anyone who can reset at all, while player names need the
                // single-player reset permission.
                List<String> second = suggestions("all");
                if (sender.hasPermission("deathcounter.reset")) {
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        second.add(online.getName());
                    }
                }
                return copyMatching(args[1], second);
            }
            // Any other first word, such as a player name, takes no second argument.
            return Collections.emptyList();
        }

        return Collections.emptyList();
    }

    /** True if the sender may reset a single player or everyone. */
    private static boolean canReset(CommandSender sender) {
        return sender.hasPermission("deathcounter.reset") || sender.hasPermission("deathcounter.resetall");
    }

    private static List<String> baseOptions(CommandSender sender) {
        List<String> built = new ArrayList<String>();
        built.add("help");
        if (sender.hasPermission("deathcounter.leaderboard")) {
            built.add("leaderboard");
        }
        if (canReset(sender)) {
            built.add("reset");
        }
        return built;
    }

    /**
     * Returns a growable ArrayList so callers can append player names; a fixed-size list from
     * Arrays.asList would reject add.
     */
    private static List<String> suggestions(String... values) {
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, values);
        return list;
    }

    private static List<String> copyMatching(String typed, List<String> options) {
        // Matching ignores case, and a null or empty prefix keeps every option; e.g. typing Le
        // keeps leaderboard but not reset.
        String prefixLower = typed == null ? "" : typed.toLowerCase(Locale.ENGLISH);
        List<String> matches = new ArrayList<String>();
        for (String option : options) {
            if (option == null) {
                continue;
            }
            String lower = option.toLowerCase(Locale.ENGLISH);
            if (!prefixLower.isEmpty() && !lower.startsWith(prefixLower)) {
                continue;
            }
            matches.add(option);
        }
        // Results are sorted alphabetically ignoring case, whatever order the options were added
        // in.
        Collections.sort(matches, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return left.compareToIgnoreCase(right);
            }
        });
        return matches;
    }
}
