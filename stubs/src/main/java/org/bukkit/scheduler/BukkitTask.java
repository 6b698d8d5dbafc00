/* Stand-in for the Bukkit API (written for DeathCounter's tests and console; not Bukkit's code). */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task that runs at its due tick, then again every period ticks (once where period is 0). */
public class BukkitTask {
    private final Plugin owner;
    private final Runnable task;
    private final long period;
    private long due;
    private boolean cancelled;

    public BukkitTask(Plugin owner, Runnable task, long due, long period) {
        this.owner = owner;
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the task if it falls due at this tick; false once it is done or cancelled. */
    public boolean runIfDue(long tick) {
        if (!cancelled && tick >= due) {
            task.run();
            due = tick + period;
            // Period 0 ends the task here. Bukkit's scheduler repeats it every tick.
            cancelled |= period <= 0;
        }
        return !cancelled;
    }
}
