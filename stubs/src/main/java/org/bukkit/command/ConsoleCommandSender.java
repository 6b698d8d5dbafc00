/* Stand-in for the Bukkit API (written for DeathCounter's tests and console; not Bukkit's code). */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

/** The server console: has every permission and prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    public final List<String> received = new ArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        Server.print(getName(), message);
    }

    @Override
    public boolean hasPermission(String node) {
        // Always true here. Bukkit denies the console nodes that default to false.
        return true;
    }
}
