/* Stand-in for the Bukkit API (written for DeathCounter's tests and console; not Bukkit's code). */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A player the server may or may not know; a known one is a {@link Player}, online or not. */
public class OfflinePlayer {
    private final UUID id;
    private final String name;

    public OfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasPlayedBefore() {
        return false;
    }

    public boolean isOnline() {
        return false;
    }

    public Player getPlayer() {
        return null;
    }
}
