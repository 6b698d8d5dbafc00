/* Stand-in for the Bukkit API (written for DeathCounter's tests and console; not Bukkit's code). */
package org.bukkit.event;

public enum EventPriority {
    NORMAL
}
