/* Stand-in for a Bukkit server (written for DeathCounter's tests and console; not Bukkit's code): loads one plug-in,
 * keeps its players, commands, scheduled tasks and scoreboards, and runs what players and the console do. */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server implements BukkitScheduler {
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private JavaPlugin plugin;
    private long tick;

    /** A server whose folder (holding plugins/) is root; Bukkit's static calls answer from it. */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    /** Prints what a receiver is sent or shown, as "[receiver] text", colour codes as &x. */
    public static void print(String receiver, String text) {
        System.out.println("[" + receiver + "] " + text.replace('\u00A7', '&'));
    }

    public String getName() {
        return "StandInServer";
    }

    public String getVersion() {
        return "stand-in";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).collect(Collectors.toList());
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return new OfflinePlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = players.get(id);
        return player != null ? player : new OfflinePlayer(id, null);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** plugin.yml's default for a node ("true" or "op"); an undeclared node is for operators only. */
    public boolean hasPermission(String node, boolean op) {
        Map<String, Object> declared = plugin == null ? null : plugin.getDescription().getPermissions().get(node);
        String value = declared == null ? "op" : String.valueOf(declared.getOrDefault("default", "op"));
        return "true".equals(value) || op && "op".equals(value);
    }

    /** Loads the plug-in whose plugin.yml this class loader holds, gives it its commands and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        File bStats = new File(root, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        description.getCommands().forEach((name, values) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name, command);
            for (Object alias : (List<?>) values.getOrDefault("aliases", List.of())) {
                commands.put(String.valueOf(alias), command);
            }
        });
        plugin.setEnabled(true);
        pluginManager.enabled.add(description.getName());
        return plugin;
    }

    public void stop() {
        if (plugin != null && plugin.isEnabled()) {
            plugin.setEnabled(false);
            pluginManager.enabled.remove(plugin.getDescription().getName());
            pluginManager.unregisterEvents(plugin);
            cancelTasks(plugin);
        }
    }

    public Player join(String name, boolean op) {
        OfflinePlayer known = getOfflinePlayer(name);
        Player player = known instanceof Player ? (Player) known : new Player(known.getUniqueId(), name);
        players.put(player.getUniqueId(), player);
        player.op = op;
        player.online = true;
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.online = false;
    }

    /** The player dies; returns the death message that the handlers left, which the console prints. */
    public String die(Player player) {
        PlayerDeathEvent event = new PlayerDeathEvent(player, player.getName() + " died");
        pluginManager.callEvent(event);
        print("death", String.valueOf(event.getDeathMessage()));
        return event.getDeathMessage();
    }

    /** Runs a typed command line such as "/deaths leaderboard" for the sender, with the label as typed. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Tab completion of a partial command line; the last word may be empty. */
    public List<String> complete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null || words.length < 2 ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Time passes: runs the tasks that fall due in these ticks (20 a second). */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (!task.runIfDue(tick)) {
                    tasks.remove(task);
                }
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        return runTaskTimer(owner, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(owner, task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public void cancelTasks(Plugin owner) {
        tasks.removeIf(task -> task.getOwner() == owner);
    }
}
