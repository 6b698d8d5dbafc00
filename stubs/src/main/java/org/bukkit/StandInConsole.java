/* The stand-in server's console (written for DeathCounter; not Bukkit's code): loads the plug-in jar named on the
 * command line into a Server rooted in the working folder, and runs one action for each line typed on standard input. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Objects;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public final class StandInConsole {
    private static final String HELP = "Lines: join <player> [op] | quit <player> | die <player> | cmd <player|console> /<command> ..."
            + " | tab <player|console> /<partial command> | wait <seconds> | show <player> | papi <player> <text> | stop";

    private StandInConsole() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("Usage: java -jar <stubs jar> <plug-in jar>");
            System.exit(2);
        }
        Server server = new Server(new File("."));
        PlaceholderAPI.enable(server);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInConsole.class.getClassLoader()));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] words = line.stripLeading().split(" ", 3);
            String rest = words.length > 2 ? words[2] : "";
            try {
                Player player = words.length > 1 ? server.getOfflinePlayer(words[1]).getPlayer() : null;
                CommandSender sender = words.length > 1 && words[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player;
                String missing = "no such online player";
                switch (words[0]) {
                    case "" -> { }
                    case "join" -> server.join(words[1], rest.equals("op"));
                    case "quit" -> server.quit(Objects.requireNonNull(player, missing));
                    case "die" -> server.die(Objects.requireNonNull(player, missing));
                    case "show" -> show(Objects.requireNonNull(player, missing));
                    case "cmd" -> server.dispatch(Objects.requireNonNull(sender, missing), rest);
                    case "tab" -> Server.print(Objects.requireNonNull(sender, missing).getName(), "tab: " + server.complete(sender, rest));
                    case "wait" -> server.advance(20L * Long.parseLong(words[1]));
                    case "papi" -> Server.print(words[1], PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(words[1]), rest));
                    default -> System.out.println(HELP);
                }
            } catch (RuntimeException ex) {
                System.out.println("Could not run '" + line + "': " + ex + "\n" + HELP);
            }
        }
        server.stop();
    }

    private static void show(Player player) {
        Objective sidebar = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        Server.print(player.getName(), "tab-list name: " + player.getPlayerListName());
        Server.print(player.getName(), "sidebar: " + (sidebar == null ? "(none)" : sidebar.getDisplayName()));
        if (sidebar != null) {
            sidebar.lines().forEach(line -> Server.print(player.getName(), "  " + line));
        }
    }
}
