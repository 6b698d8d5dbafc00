/* Stand-in for the Bukkit API (written for DeathCounter's tests and console; not Bukkit's code). */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
