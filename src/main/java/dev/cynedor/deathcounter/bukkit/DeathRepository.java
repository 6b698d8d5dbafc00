/*
 * Keeps each player's death count and last seen name in two in-memory maps keyed by UUID, and
 * mirrors both to a YAML file under a players section. load fills the maps from the file. Every
 * method that changes data updates the maps and then calls save, which rewrites the whole file
 * from the maps. getDeaths, resolveDisplayName and top read only memory, so load must run before
 * counts from earlier sessions are visible. top turns the counts into sorted LeaderboardRow
 * snapshots for display.
 */
package dev.cynedor.deathcounter.bukkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class DeathRepository {
    private final JavaPlugin plugin;
    private final File file;
    /**
     * Counts per UUID; a missing key reads as zero. Concurrent maps let save and top iterate while
     * other threads write, without a ConcurrentModificationException.
     */
    private final Map<UUID, Integer> cache = new ConcurrentHashMap<UUID, Integer>();
    /**
     * Names are kept apart from counts, and save writes a name only for a UUID that also has a
     * count.
     */
    private final Map<UUID, String> lastKnownNames = new ConcurrentHashMap<UUID, String>();

    public DeathRepository(JavaPlugin plugin, File file) {
        this.plugin = plugin;
        this.file = file;
    }

    public void load() {
        // Clearing first makes load a full replace, so a reload drops entries that are no longer
        // in the file.
        cache.clear();
        lastKnownNames.clear();
        if (!file.exists()) {
            // A missing file is created empty and load returns with both maps empty; failing to
            // create it is only logged.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException ex) {
                plugin.getLogger().severe("Could not create deaths file: " + file);
            }
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = yaml.getConfigurationSection("players");
        if (players == null) {
            return;
        }
        // Each key should be a UUID string holding a deaths value and an optional last-name. Keys
        // that fail UUID.fromString throw IllegalArgumentException and are skipped, as are keys
        // that are not sections.
        for (String key : players.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                ConfigurationSection entry = players.getConfigurationSection(key);
                if (entry == null) {
                    continue;
                }
                // A missing deaths value reads as 0, so the UUID is still cached with a zero
                // count; an empty name is not stored.
                int deaths = entry.getInt("deaths", 0);
                String nameFromFile = entry.getString("last-name", "");
                cache.put(uuid, deaths);
                if (nameFromFile != null && !nameFromFile.isEmpty()) {
                    lastKnownNames.put(uuid, nameFromFile);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public void save() {
        // Builds a fresh document from the maps, so anything in the file that is not in the cache
        // is dropped on write; for example, a UUID removed by reset disappears from the file.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, Integer> entry : cache.entrySet()) {
            String path = "players." + entry.getKey().toString();
            yaml.set(path + ".deaths", entry.getValue());
            String cachedName = lastKnownNames.get(entry.getKey());
            if (cachedName != null) {
                yaml.set(path + ".last-name", cachedName);
            }
        }
        try {
            yaml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not save deaths file: " + file);
        }
    }

    /**
     * Stores the name and saves only when it differs from the remembered one ignoring case; a
     * change in letter case alone keeps the old spelling and skips the write.
     */
    public void rememberName(UUID uuid, String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        String previousName = lastKnownNames.get(uuid);
        if (previousName != null && previousName.equalsIgnoreCase(name)) {
            return;
        }
        lastKnownNames.put(uuid, name);
        save();
    }

    public int getDeaths(UUID uuid) {
        Integer value = cache.get(uuid);
        return value == null ? 0 : value;
    }

    /**
     * Reads the current count (zero if absent) and stores one more, e.g. 4 becomes 5, and 5 is
     * returned after the file is written.
     */
    public int increment(UUID uuid, String latestName) {
        int next = getDeaths(uuid) + 1;
        cache.put(uuid, next);
        if (latestName != null && !latestName.isEmpty()) {
            lastKnownNames.put(uuid, latestName);
        }
        save();
        return next;
    }

    public void setDeaths(UUID uuid, int value, String latestName) {
        // Negative input is clamped, so setDeaths(uuid, -3, name) stores 0.
        if (value < 0) {
            value = 0;
        }
        cache.put(uuid, value);
        if (latestName != null && !latestName.isEmpty()) {
            lastKnownNames.put(uuid, latestName);
        }
        save();
    }

    /**
     * Removing the entry instead of storing zero drops the player from the file and from top;
     * getDeaths then returns 0.
     */
    public void reset(UUID uuid) {
        cache.remove(uuid);
        lastKnownNames.remove(uuid);
        save();
    }

    public void resetAll() {
        cache.clear();
        lastKnownNames.clear();
        save();
    }

    /**
     * Tries the remembered name first, then the server's offline player record, and last the UUID
     * text, so the result is never null or empty.
     */
    public String resolveDisplayName(UUID uuid) {
        String cached = lastKnownNames.get(uuid);
        if (cached != null && !cached.isEmpty()) {
            return cached;
        }
        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        String offlineName = offline.getName();
        if (offlineName != null && !offlineName.isEmpty()) {
            return offlineName;
        }
        return uuid.toString();
    }

    /**
     * A limit of zero or less yields an empty list without building any rows.
     */
    public List<LeaderboardRow> top(int limit) {
        if (limit <= 0) {
            return Collections.emptyList();
        }
        List<LeaderboardRow> rows = new ArrayList<LeaderboardRow>();
        for (Map.Entry<UUID, Integer> entry : cache.entrySet()) {
            // Each row resolves its name at call time, so building a leaderboard can reach the
            // server's offline player lookup for UUIDs without a remembered name.
            rows.add(new LeaderboardRow(entry.getKey(), resolveDisplayName(entry.getKey()), entry.getValue()));
        }
        Collections.sort(rows, new Comparator<LeaderboardRow>() {
            @Override
            public int compare(LeaderboardRow left, LeaderboardRow right) {
                // Most deaths come first, and equal counts are ordered by name ignoring case; e.g.
                // C=7, A=5, b=5 sorts as C, A, b.
                int compare = Integer.compare(right.deaths, left.deaths);
                if (compare != 0) {
                    return compare;
                }
                return left.name.compareToIgnoreCase(right.name);
            }
        });
        if (rows.size() > limit) {
            // The returned sublist is a view over the list built in this call.
            return rows.subList(0, limit);
        }
        return rows;
    }

    /**
     * Immutable snapshot of one leaderboard entry, as produced by top.
     */
    public static final class LeaderboardRow {
        public final UUID uuid;
        public final String name;
        public final int deaths;

        public LeaderboardRow(UUID uuid, String name, int deaths) {
            this.uuid = uuid;
            this.name = name;
            this.deaths = deaths;
        }
    }
}
