/* Stand-in for the Bukkit API (written for DeathCounter's tests and console; not Bukkit's code). */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
