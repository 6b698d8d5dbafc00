/* Stand-in for the Bukkit API (written for DeathCounter's tests and console; not Bukkit's code). */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

/** A player who has joined this server: keeps what it was sent, its tab-list name and its scoreboard. */
public class Player extends OfflinePlayer implements CommandSender {
    public final List<String> received = new ArrayList<>();
    public boolean online;
    public boolean op;
    private String playerListName;
    private Scoreboard scoreboard;

    public Player(UUID id, String name) {
        super(id, name);
        playerListName = name;
        scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        Server.print(getName(), message);
    }

    @Override
    public boolean hasPermission(String node) {
        return Bukkit.getServer().hasPermission(node, op);
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String name) {
        // Null is kept here. Bukkit shows getName() for a null name.
        playerListName = name;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard board) {
        scoreboard = board;
    }
}
